/*
 * Two-step action on a popup-disabling page. Mode 0 runs only while the page can update its UI: it
 * either asks for storage permission and then runs mode 1 with the same package and option, or
 * shows a popup whose result goes to a callback. Mode 1 starts a loading job for one package or,
 * with no package, for every collected one.
 */
package app.notch;

import com.telrevia.cook.R;

import java.util.Collections;
import java.util.List;

public final class PendingActionTask implements Runnable {
    public final int mode;
    public final DisablePopups page;
    public final String packageName;
    public final Boolean option;

    public PendingActionTask(DisablePopups tenBackupPage, String packageName, Boolean option, int mode) {
        this.mode = mode;
        this.page = tenBackupPage;
        this.packageName = packageName;
        this.option = option;
    }

    @Override // java.lang.Runnable
    public final void run() {
        List<String> packages;
        switch (this.mode) {
            case 0:
                DisablePopups tenBackupPage = this.page;
                if (tenBackupPage.canUpdateUi()) {
                    // The stored warning flag chooses the permission path; an unset flag counts as
                    // false and goes to the popup.
                    if (tenBackupPage.prefs.getBoolean("key_warning_dialog_show", false)) {
                        tenBackupPage.requireStoragePermission(new PendingActionTask(tenBackupPage, this.packageName, this.option, 1));
                        return;
                    } else {
                        NotchBinding notchBinding = new NotchBinding(this.packageName, 27, this.option);
                        tenBackupPage.flow.showDoubleSystemPopup(notchBinding, new ResultCallback(tenBackupPage, 3));
                        return;
                    }
                }
                return;
            default:
                DisablePopups tenBackupPage2 = this.page;
                String packageName = this.packageName;
                // A null package name means all packages the page collects; otherwise the list
                // holds only that name.
                if (packageName == null) {
                    packages = tenBackupPage2.collectPackageNames();
                } else {
                    tenBackupPage2.getClass();
                    packages = Collections.singletonList(packageName);
                }
                tenBackupPage2.startLoad(true, R.string.please_wait, new ReaderTask(tenBackupPage2, this.option, packages, packageName), new ResultCallback(tenBackupPage2, 5));
                return;
        }
    }
}
