/*
 * Builds a guest login token from device details, encrypted with a public key that ships in the
 * app's assets. A single shared instance, created lazily by getInstance, is filled with the device
 * UUID and MAC from CommonHttpHeadInfo and with Build fields. It is then serialized to JSON by
 * Gson, passed with the key text to Rsa.encrypt, and prefixed with GUEST::.
 */
package lorridor.dancing.hzshupin.model;

import android.content.Context;
import android.os.Build;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;

import lorridor.dancing.hzshupin.network.CommonHttpHeadInfo;
import lorridor.dancing.hzshupin.utils.Rsa;

public class LoginRequestModel implements Serializable{
	/**
	 * The shared instance that generateInitToken fills and serializes.
	 */
	private static LoginRequestModel loginRequestModel = null;
	public String uuid;
	public String model;
	public String vendor;
	public String mac;
	public String osVer;
	public int osApiLevel;
	
	public static LoginRequestModel getInstance() {
		if(loginRequestModel == null) {
			loginRequestModel = new LoginRequestModel();
		}
		return loginRequestModel;
	};
	
	/**
	 * Writes into the shared instance rather than into this object, so getInstance must have run
	 * before this call; each call overwrites the device fields from the previous call.
	 */
	public String generateInitToken(Context context) {
		String secretToken = "";
		loginRequestModel.uuid = CommonHttpHeadInfo.getInstance().getDeviceUUID_HttpHeadInfo();
		loginRequestModel.model = android.os.Build.MODEL;
		loginRequestModel.vendor = android.os.Build.PRODUCT;
		loginRequestModel.mac = CommonHttpHeadInfo.getInstance().getDeviceMAC_HttpHeadInfo(); 
		loginRequestModel.osVer = Build.VERSION.RELEASE;
		loginRequestModel.osApiLevel = Build.VERSION.SDK_INT;
		// The key is read again from assets on every call.
		String key = this.readKeyFromAssets(context);
		secretToken = "GUEST::" + Rsa.encrypt(new Gson().toJson(loginRequestModel), key);
		return secretToken;
	}
	
	private String readKeyFromAssets(Context context){
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader bfreader = null;
        String readterString = "";
        StringBuilder returnString = new StringBuilder();
        try {
              in = context.getResources().getAssets().open("rsa_public_key.pem");
              reader = new InputStreamReader(in);
              bfreader = new BufferedReader(reader);           
              // Lines are joined with no separator, so a multi-line key file becomes a single
              // unbroken string.
              while((readterString=bfreader.readLine())!= null)
              {
                  returnString.append(readterString);
              }
        }
        catch (Exception e) {
            // Read errors are swallowed, and the method returns whatever lines were read before
            // the failure.
            e.getMessage();
        }
        finally{
            // Each close is guarded against null, because opening may fail before the stream or
            // the readers are created.
            try {
                if (null != reader ){
                    reader.close();
                }
                if (null != in ){
                    in.close();
                }
                if (null != bfreader ){
                    bfreader.close();
                }
            } catch (Exception e) {
                e.getMessage();
            }
        }
        return returnString.toString();
    }
	
}
