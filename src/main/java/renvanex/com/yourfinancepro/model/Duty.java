/*
 * Holds a record of a person's name, an integer type, an amount and a date string, read back only
 * through getters because the class has no setters.
 */
package renvanex.com.yourfinancepro.model;

public class Duty {

	private String personName;
	private int type;
	private double sum;
	private String date;
	private int id;
	
	
	/**
	 * Leaves id at Java's default of 0, so records built this way return 0 from getID().
	 */
	public Duty(String personName,int type,double sum,String date)
	{
		this.personName=personName;
		this.type=type;
		this.sum=sum;
		this.date=date;
		
	}

	public Duty(int id,String personName,int type,double sum,String date)
	{
		// Fills the four shared fields through the other constructor first, then sets id.
		this(personName,type,sum,date);
		this.id=id;
	}

	public int getID()
	{
		return id;
	}
	
	
	
	public String getPersonName()
	{
		return personName;
	}
	
	public int getType()
	{
		return type;
	}
	
	public double getSum()
	{
		return sum;
	}
	
	public String getDate()
	{
		return date;
	}
	
	
	
}
