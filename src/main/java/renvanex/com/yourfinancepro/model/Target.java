/*
 * Target record with name, sum, comment, state and achieve values. Only the six-argument
 * constructor sets the id.
 */
package renvanex.com.yourfinancepro.model;

public class Target {

	private String name;
	private double sum;
	private String comment;
	private int state;
	private int achieve;
	private int id;
	
	public Target(String name,double sum,String comment,int state,int achieve)
	{
		this.name=name;
		this.sum=sum;
		this.comment=comment;
		this.state=state;
		this.achieve=achieve;
	}

	/**
	 * Delegates to the five-argument constructor, which leaves id at its default 0, and then sets
	 * id.
	 */
	public Target(int id,String name,double sum,String comment,int state,int achieve)
	{
		this(name,sum,comment,state,achieve);
		this.id=id;
	}

	public int getID()
	{
		return id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public double getSum()
	{
		return sum;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	public int getState()
	{
		return state;
	}
	
	public int getAchieve()
	{
		return achieve;
	}
	
}
