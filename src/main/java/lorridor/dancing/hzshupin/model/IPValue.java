/*
 * Holds one IP address string; unlike the other models here, it is not Serializable.
 */
package lorridor.dancing.hzshupin.model;

public class IPValue {
    public String ip;
}
