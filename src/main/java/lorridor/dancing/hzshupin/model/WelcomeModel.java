/*
 * Pairs a welcome value and a splash value of the same caller-chosen type T.
 */
package lorridor.dancing.hzshupin.model;

import java.io.Serializable;

public class WelcomeModel<T> implements Serializable{
	public T welcome;
	public T splash;
}
