/*
 * Pairs an account sum with the date string it belongs to; both are fixed at construction.
 */
package renvanex.com.yourfinancepro.model;

public class ScoreState {

	private double sum;
	private String date;
	
	public ScoreState(double sum,String date)
	{
		this.sum=sum;
		this.date=date;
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
