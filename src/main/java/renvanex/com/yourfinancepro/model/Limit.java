/*
 * Limit record with a name, a sum and a type, set once in the constructor.
 */
package renvanex.com.yourfinancepro.model;

public class Limit {

	private String name;
	private double sum;
	private int type;
	
	public Limit(String name,double sum,int type)
	{
		this.name=name;
		this.sum=sum;
		this.type=type;
	}
	
	public String getName()
	{
		return name;
	}
	
	public double getSum()
	{
		return sum;
	}
	
}
