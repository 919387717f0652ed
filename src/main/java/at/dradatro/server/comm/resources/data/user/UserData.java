/*
 * Holds a user's profile as sixteen fields with plain accessors and no checks. It implements
 * java.io.Serializable, and every field is a String, a boxed number or Boolean, or a String array,
 * all of which are serializable, so default Java serialization can write the whole object.
 */
package at.dradatro.server.comm.resources.data.user;

/**
 * A user's profile data.
 */
public class UserData implements java.io.Serializable
{
	private Long id;
	private String email;
	private String firstName;
	private String lastName;
	private String gender;
	private Long birthday;
	/**
	 * height and weight are Float with about seven significant digits, so a value such as 72.3 is
	 * stored as the nearest float rather than exactly 72.3.
	 */
	private Float height;
	private Float weight;
	private String countryCode;
	private String locale;
	/**
	 * A Byte, so it holds only -128 to 127, and it is null when never set.
	 */
	private Byte unit;
	private Boolean agbAccepted;
	private String avatarUrl;
	private String uidt;
	private Boolean registered;
	private String[] connectedProviders;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getEmail()
	{
		return email;
	}

	public void setEmail(String email)
	{
		this.email = email;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}

	public String getGender()
	{
		return gender;
	}

	public void setGender(String gender)
	{
		this.gender = gender;
	}

	public Long getBirthday()
	{
		return birthday;
	}

	public void setBirthday(Long birthday)
	{
		this.birthday = birthday;
	}

	public Float getHeight()
	{
		return height;
	}

	public void setHeight(Float height)
	{
		this.height = height;
	}

	public Float getWeight()
	{
		return weight;
	}

	public void setWeight(Float weight)
	{
		this.weight = weight;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	public void setCountryCode(String countryCode)
	{
		this.countryCode = countryCode;
	}

	public String getLocale()
	{
		return locale;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public Byte getUnit()
	{
		return unit;
	}

	public void setUnit(Byte unit)
	{
		this.unit = unit;
	}

	public Boolean getAgbAccepted()
	{
		return agbAccepted;
	}

	public void setAgbAccepted(Boolean agbAccepted)
	{
		this.agbAccepted = agbAccepted;
	}

	public String getAvatarUrl()
	{
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl)
	{
		this.avatarUrl = avatarUrl;
	}

	public String getUidt()
	{
		return uidt;
	}

	public void setUidt(String uidt)
	{
		this.uidt = uidt;
	}

	public Boolean getRegistered()
	{
		return registered;
	}

	public void setRegistered(Boolean registered)
	{
		this.registered = registered;
	}

	/**
	 * Returns the array itself, not a copy, so a caller that writes into it changes this object's
	 * providers.
	 */
	public String[] getConnectedProviders()
	{
		return connectedProviders;
	}

	/**
	 * Keeps the caller's array, so later writes by the caller show here too.
	 */
	public void setConnectedProviders(String[] connectedProviders)
	{
		this.connectedProviders = connectedProviders;
	}
}
