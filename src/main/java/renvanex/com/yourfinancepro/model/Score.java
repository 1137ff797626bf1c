/*
 * Holds a named score's gain, cost, difference, owner login, currency and limit as values set once
 * by the constructor and read through getters.
 */
package renvanex.com.yourfinancepro.model;

public class Score {
	
	private String name;
	private double gain;
	private double cost;
	/**
	 * diff is stored as passed in, not computed from gain and cost, so callers must keep the three
	 * values consistent.
	 */
	private double diff;
	/**
	 * login is stored but has no getter, so nothing outside this class can read it.
	 */
	private String login;
	private String currency;
	private double limit;
	
	public Score(String name,double gain,double cost,double diff,String login,String currency,double limit)
	{
		this.name=name;
		this.gain=gain;
		this.cost=cost;
		this.diff=diff;
		this.login=login;
		this.currency=currency;
		this.limit=limit;
	}
	
	public String getName()
	{
		return name;
	}
	
	public double getGain()
	{
		return gain;
	}
	
	public double getCost()
	{
		return cost;
	}
	
	public double getDiff()
	{
		return diff;
	}
	
	public String getCurrency()
	{
		return currency;
	}
	
	public double getLimit()
	{
		return limit;
	}

}
