/*
 * Holds a user's login, password, name parts, email and last session time. Only the password and
 * the last session time can be changed after construction, through their setters.
 */
package renvanex.com.yourfinancepro.model;

public class User {

	private String login;
	private String password;
	private String name;
	private String surname;
	private String patrname;
	private String email;
	/**
	 * Kept as a plain string; the class neither parses nor checks its format, so
	 * setLastSessionTime stores any value.
	 */
	private String lastSessionTime;
	
	/**
	 * All seven arguments are strings, so swapping two of them, such as surname and patrname,
	 * still compiles; callers must follow this order.
	 */
	public User(String login,String password, String name
			,String surname,String patrname,String email,String lastSessionTime)
	{
		this.login=login;
		this.password=password;
		this.name=name;
		this.surname=surname;
		this.patrname=patrname;
		this.email=email;
		this.lastSessionTime=lastSessionTime;
	}
	
	public String getLogin()
	{
		return login;
	}
	
	public String getLastSessionTime()
	{
		return lastSessionTime;
	}
	
	public void setLastSessionTime(String value)
	{
		lastSessionTime=value;
	}
	
	
	public String getName()
	{
		return name;
	}
	
	
	public String getPassword()
	{
		return password;
	}
	
	public void setPassword(String value)
	{
		password=value;
	}
	
	public String getSurname()
	{
		return surname;
	}
	
	public String getPatrname()
	{
		return patrname;
	}
	
	public String getEmail()
	{
		return email;
	}
	
}
