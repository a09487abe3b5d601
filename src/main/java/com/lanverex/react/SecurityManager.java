/*
 * React Native module that returns values tied to the device and the app. These are the Android ID
 * and the advertising ID passed through SignatureHelper.hmacSha256 with a salt, the raw
 * advertising ID, the app signature, and a set of request-signing fields. getSignature signs
 * method, path, a timestamp, a 117-character random nonce and the body, keyed with the app
 * signature. It returns these with the API key as a JSON string.
 */
package com.lanverex.react;

import android.provider.Settings;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanverex.MainApplication;
import com.lanverex.helper.SignatureHelper;

import java.io.IOException;

public class SecurityManager extends ReactContextBaseJavaModule
{

  public SecurityManager(ReactApplicationContext reactContext)
  {
    super(reactContext);
  }

  @ReactMethod
  public void getReduxKey(final Promise promise)
  {
    // On Android 8 and later, ANDROID_ID differs per app signing key and user, so the derived key
    // changes if either changes.
    String ANDROID_ID = Settings.Secure.getString(
      this.getReactApplicationContext().getContentResolver(),
      Settings.Secure.ANDROID_ID);

     promise.resolve(
      SignatureHelper.hmacSha256(ANDROID_ID, salt)
    );
  }


  @ReactMethod
  public void getVKey(final Promise promise)
  {
    try
    {
      promise.resolve(SignatureHelper.getAppSignature());
    }
    catch(Exception e)
    {
      promise.reject(e);
    }
  }

  @ReactMethod
  public void getIDFA(final Promise promise)
  {
    try
    {
      // getAdvertisingIdInfo blocks while it queries Google Play services.
      AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(this.getReactApplicationContext());
      // Resolves with the raw ID, unlike getAdvertisingId, which resolves with its hash.
      promise.resolve(idInfo.getId());
    }
    catch(Exception e)
    {
      promise.reject(e);
    }
  }

  /**
   * Key for the Android ID and advertising ID hashes; the same ID and salt always give the same
   * result.
   */
  public static final String salt = "YOUR_SALT_HERE";

  @ReactMethod
  public void getAdvertisingId(final Promise promise)
  {
    AdvertisingIdClient.Info adInfo = null;
    try {
      adInfo = AdvertisingIdClient.getAdvertisingIdInfo(MainApplication.getInstance());
    } catch (IOException e) {
      promise.reject(e);
      return;
    } catch (GooglePlayServicesRepairableException e) {
      promise.reject(e);
      return;
    } catch (GooglePlayServicesNotAvailableException e) {
      promise.reject(e);
      return;
    }

    if (adInfo == null)
    {
      promise.reject("42", "No adInfo");
      return;
    }

    // use adInfo to get advertisingId
    promise.resolve(
      SignatureHelper.hmacSha256(adInfo.getId(), salt)
    );
  }

  /**
   * The signed string is method&path&timestamp&nonce&body in that order. For example, POST, /a and
   * body {} give "POST&/a&<timestamp>&<nonce>&{}". The verifier must join the same fields the same
   * way.
   */
  @ReactMethod
  public void getSignature(final String method, final String path, final String body, final Promise promise)
  {
    // generate nonce
    String nonce = SignatureHelper.generateRandomString(117);
    // get timestamp
    String timestamp = SignatureHelper.getTimestamp();
    String contentToSign = method + "&" + path + "&" + timestamp + "&" + nonce + "&" + body;
    // Newlines are removed from the helper's output so that the value can sit inside a one-line
    // JSON string.
    String signature = SignatureHelper.hmacSha256(contentToSign, SignatureHelper.getAppSignature()).replace("\n", "");

    // The timestamp and nonce are returned alongside the signature so that the receiver can
    // rebuild the signed string.
    promise.resolve(
      String.format("{\"auth_public_key\":\"%s\", \"auth_timestamp\":\"%s\", \"auth_nonce\":\"%s\", \"auth_signature\":\"%s\"}",
        SignatureHelper.getApiKey(), timestamp, nonce, signature)
    );
  }

  @Override
  public String getName()
  {
    return "SecurityManager";
  }
}
