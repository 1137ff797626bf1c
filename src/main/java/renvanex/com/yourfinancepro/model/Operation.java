/*
 * Carries one operation record: a score name, an amount, a date, category text, and integer codes
 * for main category, planning and type, plus link, comment and plan-time strings. Setters can
 * replace the score name, sum, date, category, link, planning flag and type after construction.
 * The id, main category, comment and plan time keep the values passed to the constructor.
 */
package renvanex.com.yourfinancepro.model;

public class Operation {

	private int _id;
	private String scoreName;
	private double sum;
	private String date;
	private String category;
	private int mainCategory;
	private String link;
	/**
	 * The planning flag is an int rather than a boolean, and the class places no limit on its
	 * value.
	 */
	private int isPlanning;
	private int type;
	private String comment;
	private String plantime;
	
	/**
	 * Takes all eleven values by position, and many neighbouring parameters share a type, so
	 * swapping two of them still compiles; callers must keep exactly this order.
	 */
	public Operation(int _id,String scoreName,double sum,String date,String category,int mainCategory,String link,int isPlanning,int type,String comment,String plantime)
	{
		this._id=_id;
		this.scoreName=scoreName;
		this.sum=sum;
		this.date=date;
		this.category=category;
		this.mainCategory=mainCategory;
		this.link=link;
		this.isPlanning=isPlanning;
		this.type=type;
		this.comment=comment;
		this.plantime=plantime;
		
	}
	
	public int getID()
	{
		return _id;
	}
	
	public String getScoreName()
	{
		return scoreName;
	}
	
	public void setScoreName(String scoreName)
	{
		this.scoreName=scoreName;
	}
	
	public double getSum()
	{
		return sum;
	}
	
	public void setSum(double sum)
	{
		this.sum=sum;
	}
	
	public String getDate()
	{
		return date;
	}
	
	public void setDate(String value)
	{
		this.date=value;
	}
	
	public void setCategory(String value)
	{
		this.category=value;
	}
	
	public String getCategory()
	{
		return category;
	}
	
	public int getMainCategory()
	{
		return mainCategory;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public void setLink(String value)
	{
		this.link=value;
	}
	
	public int getIsPlanning()
	{
		return isPlanning;
	}
	
	public void setIsPlanning(int value)
	{
		this.isPlanning=value;
	}
	
	public int getType()
	{
		return type;
	}
	
	public void setType(int value)
	{
		this.type=value;
	}
	
	public String getComment()
	{
		return comment;
	}
	
	
	public String getPlantime()
	{
		return plantime;
	}

}
