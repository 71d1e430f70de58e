// Stand-in for the mpicbg library (not served by a Maven registry): only what this project calls.
package mpicbg.models;

public class NotEnoughDataPointsException extends Exception
{
    public NotEnoughDataPointsException(String message)
    {
        super(message);
    }
}
