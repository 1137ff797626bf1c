package renvanex.com.yourfinancepro.model;

public class Target {

	private String name;
	private double sum;
	private String comment;
	private int state;
	private int achieve;
	
	public Target(String name,double sum,String comment,int state,int achieve)
	{
		this.name=name;
		this.sum=sum;
		this.comment=comment;
		this.state=state;
		this.achieve=achieve;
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
