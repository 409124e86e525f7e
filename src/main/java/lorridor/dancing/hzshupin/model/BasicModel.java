/*
 * Base for models that carry class, namespace, type, subtype, query, URL and share metadata. The
 * fields are private behind get/set pairs whose names reuse the fields' double-underscore names.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class BasicModel implements Serializable {
	private String __class;
	private String __ns;
	private String __type;
	private String __subType;
	private String __query;
	private String __shareUrl;
	/**
	 * The only field that is not a String; it holds a nested ShareModel.
	 */
	private ShareModel __share;
	private String __url;
	
	public String get__class() {
		return __class;
	}
	public void set__class(String __class) {
		this.__class = __class;
	}
	public String get__url() {
		return __url;
	}
	public void set__url(String __url) {
		this.__url = __url;
	}
	public String get__shareUrl() {
		return __shareUrl;
	}
	public void set__shareUrl(String __shareUrl) {
		this.__shareUrl = __shareUrl;
	}
	public String get__ns() {
		return __ns;
	}
	public void set__ns(String __ns) {
		this.__ns = __ns;
	}
	public String get__type() {
		return __type;
	}
	public void set__type(String __type) {
		this.__type = __type;
	}
	public String get__subType() {
		return __subType;
	}
	public void set__subType(String __subType) {
		this.__subType = __subType;
	}
	public String get__query() {
		return __query;
	}
	public void set__query(String __query) {
		this.__query = __query;
	}
	public ShareModel get__share() {
		return __share;
	}
	public void set__share(ShareModel __share) {
		this.__share = __share;
	}
	
}
