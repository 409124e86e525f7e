package lorridor.dancing.hzshupin.request;

/**
 * Profile fields to change; only the fields that are set are sent.
 */
public class UpdateProfileRequest {

	/**
	 * Sent as the gender param: 1 male, 2 female; null when the gender is not being changed.
	 */
	private Integer gender;
	/**
	 * These fields stay null until set.
	 */
	private String nickname;
	private String birthday;
	private String province;
	private String city;
	private String area;

	public Integer getGender() {
		return gender;
	}

	public void setIsMale(boolean isMale) {
		// Boxed as Integer so an unset gender stays null and can be left out; true becomes 1 and
		// false 2, the same codes as UserModel.gender.
		this.gender = isMale ? 1 : 2;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}
}
