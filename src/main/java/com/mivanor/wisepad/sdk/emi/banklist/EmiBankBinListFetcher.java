/*
 * Fetches the card BIN list for one EMI bank and reports it to a listener as an EmiTenureData.
 * requestBinList sets the inherited request fields (JSON mode, POST, body, url, server) and calls
 * start. onResult receives the reply text or an error reason, runs parseBinList to fill the banks
 * list, and posts the result through a Handler on the context's main looper. If building the
 * request throws, a failure EmiTenureData is posted instead, with error number 104.
 */
package com.mivanor.wisepad.sdk.emi.banklist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivanor.sdk.network.HttpRequestTask;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.EmiTenureData;
import com.mivanor.wisepad.sdk.data.EmiTenureRecord;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmiBankBinListFetcher extends HttpRequestTask
{
    private HashMap<String,String> responseFields = new HashMap<>( );
    private Context context = null;
    /**
     * Package-private so that both notifier classes can read it from the owner when they run.
     */
    MSWisepadControllerResponseListener listener = null ;
    /**
     * Collects one record per BIN entry; onResult hands this same list to the success response.
     */
    private ArrayList<EmiTenureRecord> banks = new ArrayList<>( );

    /**
     * Creates the bank BIN list request.
     *
     * @param context context used for error messages and the main looper
     * @param listener Response Listener to get notification for data or failure
     */
    public EmiBankBinListFetcher( Context context , MSWisepadControllerResponseListener listener )
    {
        super( context );
        this.context = context;
        this.listener = listener;
    }

    /**
     * Sends bankCode as emi_bank_code in a JSON POST body to the bank-EMI endpoint with
     * "emibankbinlist" appended.
     */
    public void requestBinList( String bankCode )
    {
        try
        {
            jsonMode = true;
            post = true;

            JSONObject jObj = new JSONObject( );
            jObj.put("emi_bank_code", bankCode );
            body = jObj.toString( );
            url = AppPreferences.getBankEmiEndpoint() + "emibankbinlist" ;
            server = ServerType.MIVANOR;
            // The request fields must all be set before start, because they are assigned as
            // instance state and not passed as arguments.
            start( );
        }
        catch ( Exception exception )
        {
            // Failure is delivered on the main looper, the same way as a normal result, so the
            // listener sees both on one thread.
            Handler localHandler = new Handler( Looper.getMainLooper( ) );
            EmiTenureData localKeyInjectionResponseData = new EmiTenureData( );
            localKeyInjectionResponseData.setResponseStatus( false );
            // The failure reason uses message 20004 and the error code uses message 20001, both
            // looked up through WisepadUtils.
            localKeyInjectionResponseData.setResponseFailureReason( WisepadUtils.getErrorMessage( context , 20004 ) );
            localKeyInjectionResponseData.setExceptoinStackTrace( "" );
            localKeyInjectionResponseData.setErrorCode( WisepadUtils.getErrorMessage( context , 20001 ) );
            localKeyInjectionResponseData.setErrorNo( 104 );
            localHandler.post( new EmiBankBinListFailureNotifier( this , localKeyInjectionResponseData ) );
            return;
        }
    }

    /**
     * Returns an empty string when parsing succeeds and the records are in banks; otherwise it
     * returns the text to report as the failure reason.
     */
    public String parseBinList(String response ) throws Exception
    {
        if ( response != null )
        {
            try
            {
                JSONObject obj = new JSONObject(response);
                if(obj.has("status"))
                {
                    String status  = obj.getString("status");

                    // The status is read as a string and compared without regard to case, so
                    // "true" and "TRUE" both count as success.
                    if(status.equalsIgnoreCase("true"))
                    {
                        JSONArray jsonarray =obj.getJSONArray("data");
                        for(int i = 0 ; i < jsonarray.length( ) ; i++)
                        {
                            try
                            {
                                JSONObject mainObjet = jsonarray.getJSONObject(i);
                                EmiTenureRecord bankName = new EmiTenureRecord( );
                                // Each entry's emiBankCode goes into the record's interest field
                                // and its binNo into its total field.
                                bankName.setEmiInterest(  mainObjet.getString("emiBankCode") );
                                bankName.setEmiTotal( mainObjet.getString("binNo") );
                                banks.add( bankName );
                            }
                            catch ( Exception e )
                            {
                                // A bad entry stops the loop; any records added before it stay in
                                // banks.
                                return WisepadUtils.getErrorMessage(context, 20005);
                            }
                        }
                    }
                    else
                    {
                        if(obj.has("responseMessage"))
                        {
                            // A non-true status with a responseMessage returns that server text as
                            // the failure reason.
                            String msg = obj.getString("responseMessage");
                            return msg;
                        }
                        else
                        {
                            return "";
                        }
                    }
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace( );
                // Text that is not valid JSON, or a "data" value that is not an array, gives
                // message 20005.
                return WisepadUtils.getErrorMessage( context , 20005 );
            }
        }
        else
        {
            // A null reply gives message 20005 without any parsing.
            return WisepadUtils.getErrorMessage( context , 20005 );
        }

        return "";
    }

    @Override
    public void onResult( String data, String error_reason, String exception )
    {
        String errorMessage = error_reason;

        // error_reason must not be null; when it is non-empty, parsing is skipped and that reason
        // becomes the failure text.
        if(error_reason.length() == 0)
        {
            try
            {
                responseFields.clear();

                errorMessage = parseBinList(data);
            }
            catch (Exception e)
            {
                errorMessage = WisepadUtils.getErrorMessage(context, 20005);
            }
        }

        // The Handler uses the context's main looper, so a context is required even on the success
        // path.
        Handler handler = new Handler( context.getMainLooper( ) );
        EmiTenureData response = new EmiTenureData();

        if ( errorMessage.length( ) > 0 )
        {
            response.setResponseStatus(false);
            // The failure reason is lower-cased before it is delivered.
            response.setResponseFailureReason( errorMessage.toLowerCase( ) );
        }
        else
        {
            response.setResponseStatus( true );
            response.setTenureList(banks);
        }

        // Success and failure both go through EmiBankBinListSuccessNotifier; only the response
        // status tells them apart.
        handler.post( new EmiBankBinListSuccessNotifier( this , response ) );
    }
}
