package constants;

public class DataConstants
{
    public final static String dataFolder = "data";
}
