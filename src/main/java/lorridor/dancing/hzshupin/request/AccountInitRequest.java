package lorridor.dancing.hzshupin.request;

/**
 * Request bean of the account init loader; the call sends no fields.
 */
public class AccountInitRequest {
}
