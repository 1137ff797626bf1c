/*
 * Plain value holder for one currency: a name, a rate, a numeric code, a letter code and a path
 * string, all fixed at construction.
 */
package renvanex.com.yourfinancepro.model;

public class Currency {

	private String name;
	private double course;
	private int code;
	private String chCode;
	private String path;
	
	public Currency(String name,double course,int code,String chCode,String path)
	{
		this.name=name;
		this.course=course;
		this.code=code;
		this.chCode=chCode;
		this.path=path;
	}
	
	public double getCourse()
	{
		return course;
	}
	
	public String getChCode()
	{
		return chCode;
	}
	
	public String getPath()
	{
		return path;
	}
	
}
