/*
 * IllegalStateException for failed small-weather requests; one constructor takes a plain message,
 * the other a reason code plus cause.
 */
package app.notch;

public final class SmallWeatherRequestException extends IllegalStateException{
    public SmallWeatherRequestException(int index, Throwable cause){
        super("Actual small weather request failed: " + describe(index), cause);
    }

    public SmallWeatherRequestException(String message){
        super(message);
    }

    /**
     * Codes 1 to 13 map to names, so 10 gives "Actual small weather request failed: TIMEOUT"; any
     * other code, 0 included, gives the text null.
     */
    private static String describe(int index){
        switch(index){
            case 1:
                return "ACCESS_DENIED";
            case 2:
                return "ACCESS_UNAVAILABLE";
            case 3:
                return "OWNER_INVALID";
            case 4:
                return "CANCELLED";
            case 5:
                return "CLOSED";
            case 6:
                return "LOCATION_PERMISSION_DENIED";
            case 7:
                return "LOCATION_UNAVAILABLE";
            case 8:
                return "NETWORK";
            case 9:
                return "SCHEMA";
            case 10:
                return "TIMEOUT";
            case 11:
                return "EXECUTOR_UNAVAILABLE";
            case 12:
                return "CACHE";
            case 13:
                return "CLEANUP";
            default:
                return "null";
        }
    }
}
