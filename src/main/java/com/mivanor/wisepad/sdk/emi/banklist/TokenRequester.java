/*
 * Requests an EMI token and reports it to a listener inside a FileNameData. requestToken builds a
 * JSON POST body with a SHA-256 mac, sets the inherited request fields and calls start. onResult
 * parses the reply with parseResponse, which records an Error flag in responseFields and stores
 * any token. It then asks getErrorMessage to turn that flag into text, and posts the outcome on
 * the main looper. If building the request throws, TokenErrorNotifier posts a failure with error
 * number 104.
 */
package com.mivanor.wisepad.sdk.emi.banklist;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mivanor.sdk.network.HttpRequestTask;
import com.mivanor.wisepad.sdk.data.AppPreferences;
import com.mivanor.wisepad.sdk.data.FileNameData;
import com.mivanor.wisepad.sdk.listeners.MSWisepadControllerResponseListener;
import com.mivanor.wisepad.sdk.util.WisepadUtils;

import java.util.HashMap;

import org.json.JSONObject;

public class TokenRequester extends HttpRequestTask
{
    /**
     * Package-private so that both notifier classes can read it from the owner when they run.
     */
    MSWisepadControllerResponseListener listener = null ;
    /**
     * Holds the "Error" flag set by parseResponse, which getErrorMessage reads afterwards;
     * onResult clears it before each parse.
     */
    private HashMap<String,String> responseFields = new HashMap<>( );
    private Context context = null;
    /**
     * Stays empty until a successful reply with a "token" field sets it, and is delivered as the
     * file name on success.
     */
    private String token = "";

    /**
     * Creates the token request.
     *
     * @param context context used for error messages and the main looper
     * @param listener Response Listener to get notification for data or failure
     */
    public TokenRequester( Context context , MSWisepadControllerResponseListener listener )
    {
        super( context );
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns server or lookup text for the failures it can name, and an empty string otherwise;
     * in that case the outcome is in responseFields.
     */
    public String parseResponse( String resp ) throws Exception
    {
        try
        {
            JSONObject    mainObjet;

            mainObjet = new org.json.JSONObject( resp );
            // An empty JSON object gives message 20005.
            if ( mainObjet.length( ) > 0 )
            {
                if(mainObjet.has("F039"))
                {
                    String status = mainObjet.getString("F039");
                    // An F039 value of "00", compared without regard to case, is success; only
                    // then is the token read.
                    if(status.equalsIgnoreCase("00"))
                    {
                        responseFields.put("Error", "false");

                        if(mainObjet.has("token"))
                        {
                            token = mainObjet.getString("token");
                        }
                    }
                    else if(mainObjet.has("Desc"))
                    {
                        // A non-"00" F039 with a Desc field returns that server text directly,
                        // without setting the flag.
                        String msg = mainObjet.getString("Desc");
                        return msg;
                    }
                    else
                    {
                        // A non-"00" F039 without Desc sets Error to true, and getErrorMessage
                        // then supplies the text.
                        responseFields.put( "Error", "true" );
                    }
                }
                else
                {
                    // A reply without F039 gives message 20005.
                    return WisepadUtils.getErrorMessage( context , 20005 );
                }
            }
            else
            {
                return WisepadUtils.getErrorMessage( context , 20005 );
            }
        }
        catch ( Exception ex )
        {
            ex.printStackTrace( );
            // The exception is rethrown, and onResult turns it into message 20005.
            throw ex;
        }

        return "";
    }

    /**
     * Maps the stored flag to text: Error "false" gives an empty string (success), Error "true"
     * gives ErrMsg if present or else message 20005, and an empty map gives message 20005.
     */
    public String getErrorMessage( )
    {
        String v_status = "";

        if ( responseFields.size( ) > 0 )
        {
            v_status = (String) responseFields.get( "Error" );

            if ( ( v_status != null ) && ( v_status.length( ) > 0 ) )
            {
                if ( v_status.equalsIgnoreCase( "true" ) )
                {
                    // With Error set to true and no ErrMsg entry, the method falls through to
                    // message 20005.
                    String v_errMsg = responseFields.get( "ErrMsg" );

                    if ( ( v_errMsg != null ) && ( v_errMsg.length( ) > 0 ) )
                    {
                        return v_errMsg;
                    }

                    return WisepadUtils.getErrorMessage( context , 20005 );
                }

                return "";
            }
        }
        else
        {
            return WisepadUtils.getErrorMessage( context , 20005 );
        }

        return "";
    }

    /**
     * Builds the token request; the amount, transaction type, bank name, BIN and EMI count come
     * from the caller.
     */
    public void requestToken( String amount , String txntype , String bankName , String bin , String noOfEmi ) throws Exception
    {
        try
        {
            jsonMode = true;
            post = true;

            JSONObject jObj = new JSONObject( );
            String clientCode = AppPreferences.getCustCode( );
            String accessKey = AppPreferences.getEncryptionKey( );

            server = ServerType.EMITOKEN;
            // Only this second assignment, MIVANOR, is in effect when start runs.
            server = ServerType.MIVANOR;

            // The mac is the SHA-256 hex of amount, txntype, client code and access key
            // concatenated in that order, so changing any of them or their order changes it.
            String serviceParam = amount + txntype + clientCode + accessKey;
            String macId = WisepadUtils.sha256Hex( serviceParam );
            // A non-numeric bin or noOfEmi throws NumberFormatException here, which the catch
            // below turns into a posted failure.
            int i_bin = Integer.parseInt( bin );
            int i_noOfEmi = Integer.parseInt( noOfEmi );
            jObj.put( "amount" , amount );
            jObj.put( "clientcode" , clientCode );
            jObj.put( "mac" , macId );
            jObj.put( "txntype" , txntype );
            jObj.put( "exnotes1" , "" );
            jObj.put( "exnotes2" , "" );
            jObj.put( "exnotes3" , "" );
            jObj.put( "exnotes4" , "" );
            jObj.put( "exnotes5" , "" );
            jObj.put( "exnotes6" , "" );
            jObj.put( "exnotes7" , "" );
            jObj.put( "exnotes8" , "" );
            jObj.put( "exnotes9" , "" );
            jObj.put( "notes" , "emitx" );
            jObj.put( "bankname" , bankName );
            // bin and noofemi are sent as JSON numbers, while amount goes as the caller's string.
            jObj.put( "bin" , i_bin );
            jObj.put( "noofemi" , i_noOfEmi );
            body = jObj.toString( );

            url = AppPreferences.getJfEndpoint( ) + "generatetoken" ;
            start( );
        }
        catch ( Exception localException )
        {
            // Failure is delivered on the main looper, like a normal result, and the method
            // returns without rethrowing.
            Handler mainHandler = new Handler( Looper.getMainLooper( ) );
            FileNameData response = new FileNameData( );
            response.setResponseStatus( false );
            response.setResponseFailureReason( WisepadUtils.getErrorMessage( context , 20004 ) );
            response.setExceptoinStackTrace( "" );
            response.setErrorCode( WisepadUtils.getErrorMessage( context , 20001 ) );
            response.setErrorNo( 104 );

            mainHandler.post( new TokenErrorNotifier( this , response ) );
            return;
        }
    }

    @Override
    public void onResult( String data, String error_reason, String exception )
    {
        String errorMessage = error_reason;
        FileNameData response = null;

        // error_reason must not be null; a non-empty reason skips parsing and becomes the failure
        // text.
        if(error_reason.length() == 0)
        {
            try
            {
                if ( data == null )
                {
                    errorMessage = WisepadUtils.getErrorMessage( context , 20005 );
                }
                else
                {
                    // Clearing first keeps an Error flag from an earlier reply from affecting this
                    // one.
                    responseFields.clear( );

                    errorMessage = parseResponse( data );

                    // An empty result from parseResponse only means no text failure; the flag
                    // check below still decides success.
                    if ( errorMessage.length( ) == 0 )
                    {
                        errorMessage = getErrorMessage( );
                    }
                }
            }
            catch ( Exception e )
            {
                errorMessage = WisepadUtils.getErrorMessage( context , 20005 );
            }
        }

        Handler mainHandler = new Handler( context.getMainLooper( ) );
        response = new FileNameData( );

        if ( errorMessage.length( ) > 0 )
        {
            response.setResponseStatus( false );
            response.setResponseFailureReason( errorMessage );
        }
        else
        {
            response.setResponseStatus( true );
            response.setResponseStatus( true );
            // On success, the token is carried in the FileNameData's file name field.
            response.setFileName(  token );
        }

        // Success and failure both go through TokenResponseNotifier; only the response status
        // tells them apart.
        mainHandler.post( new TokenResponseNotifier( this , response ) );
    }
}
