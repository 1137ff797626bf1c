/*
 * Describes a move of a sum from one score name to another, with a date, an integer plan flag and
 * a plan-time string, all set once and read through getters.
 */
package renvanex.com.yourfinancepro.model;

public class Transfer {

	private int id;
	private String from;
	private String to;
	private double sum;
	private int isPlan;
	private String date;
	private String plantime;
	
	/**
	 * date comes before isPlan here, though the fields are declared in the reverse order; callers
	 * must follow the constructor's order.
	 */
	public Transfer(int id,String from,String to,double sum,String date,int isPlan,String plantime)
	{
		this.id=id;
		this.from=from;
		this.to=to;
		this.sum=sum;
		this.isPlan=isPlan;
		this.date=date;
		this.plantime=plantime;
	}
	
	public int getID()
	{
		return id;
	}
	
	public String getScoreFrom()
	{
		return from;
	}
	
	public String getScoreTo()
	{
		return to;
	}
	
	public double getSum()
	{
		return sum;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public int getIsPlan()
	{
		return isPlan;
	}
	
	public String getPlantime()
	{
		return plantime;
	}
	
}
