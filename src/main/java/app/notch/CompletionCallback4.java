/*
 * Passes a completion result to a NativeCallSession. Whatever the caseId, a non-null error goes to
 * session.reportError, and a successful Void result leads to no further call on the session.
 */
package app.notch;

public final class CompletionCallback4 implements ResultCallback12 {
   /**
    * Selects a branch, yet 0, 1, 2, 3 and any other value all do the same thing: they report only
    * the error.
    */
   public final int caseId;
   public final NativeCallSession target;

   public CompletionCallback4(NativeCallSession target, int caseId) {
      this.caseId = caseId;
      this.target = target;
   }

   @Override
   public final void onResult(Object result, Exception error) {
      int caseId = this.caseId;
      // The result is cast to Void first, so a non-null value of any other type fails with
      // ClassCastException before the error is looked at.
      Void value = (Void)result;
      NativeCallSession session;
      if (caseId != 0) {
         if (caseId != 1) {
            if (caseId != 2) {
               if (caseId != 3) {
                  session = this.target;
                  if (error != null) {
                     session.reportError(error);
                  }

               } else {
                  session = this.target;
                  if (error != null) {
                     session.reportError(error);
                  } else {
                     session.getClass();
                  }

               }
            } else {
               session = this.target;
               if (error != null) {
                  session.reportError(error);
               } else {
                  session.getClass();
               }

            }
         } else {
            session = this.target;
            if (error != null) {
               session.reportError(error);
            } else {
               session.getClass();
            }

         }
      } else {
         session = this.target;
         if (error != null) {
            session.reportError(error);
         } else {
            session.getClass();
         }

      }
   }
}
