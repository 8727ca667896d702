/*
 * Plain holder for five public string fields, all starting null.
 */
package unnamed;

public final class DataRecordA
{

    public DataRecordA()
    {
    }

    public String first;
    public String second;
    public String third;
    public String fourth;
    public String fifth;
}
