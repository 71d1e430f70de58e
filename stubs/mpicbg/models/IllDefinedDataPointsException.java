// Stand-in for the mpicbg library (not served by a Maven registry): only what this project calls.
package mpicbg.models;

public class IllDefinedDataPointsException extends Exception
{
    public IllDefinedDataPointsException(String message)
    {
        super(message);
    }
}
