/*
 * Reads every pending meeting-status row from the local database, packs the rows into one binary
 * "WZ"/"MSI" packet and posts it to a server URL. Rows are deleted only after the server answers
 * with 200. packetizeAndPostMeetingStatus passes over the cursor twice: the first pass sums string
 * byte lengths to size the buffer, and the second writes the header and records while saving each
 * row's key in arPkIds. postToServer then posts on the calling thread and queues a result message
 * to this same handler, whose handleMessage runs deleteMeetingStatus with those saved keys. The
 * static converters write multi-byte numbers least significant byte first.
 */
package com.TalbeMex.quickcommunicationpro;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.TalbeMex.scanpdf2mail.DBAdapter;

import java.io.IOException;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class PostStatusDataHandler extends Handler
{
    Context context;
    /**
     * Supplies the sender's mail ID and phone that go into the packet header.
     */
    private SharedPreferences sharedPrefs;
    byte[] arMsg;
    private String serverUrl;
    /**
     * Created afresh by each packetize call and reopened by deleteMeetingStatus, so deletion
     * always uses the adapter from the latest packetize call.
     */
    DBAdapter mDbAdapter;
    public static String TAG = "PostStatusData";
    /**
     * Primary keys of the rows packed into the latest packet, filled during the second cursor pass
     * and read by deleteMeetingStatus; a new packetize call replaces them.
     */
    private int[] arPkIds;

    public PostStatusDataHandler(Context ctx)
    {
        context = ctx;
        sharedPrefs = context.getSharedPreferences(Utility.QUICK_MESSAGE_PRO_PREF, Context.MODE_PRIVATE);
    }

    /**
     * Nothing is posted when the table is empty, the query throws, or the stored phone can't be
     * parsed as a long; in those cases the rows stay in the table for a later call.
     */
    public void packetizeAndPostMeetingStatus(String aPostURL)
    {
        Log.d(TAG, "packetizeAndPostMeetingStatus...");

        serverUrl = aPostURL;

        mDbAdapter = new DBAdapter(context);
        Cursor c;
        int count = 0;
        int totalMeetingIdLength = 0;
        int totalMeetingCommentLength = 0;
        try {
            mDbAdapter.open();
            // Columns are read by position: 0 primary key, 1 meeting ID, 2 status, 3 comment, 4
            // timestamp.
            c = mDbAdapter.getMeetingStatus();
            if (c != null) {

                c.moveToFirst();
                count = c.getCount();
                Log.d(TAG, "status records count : " + count);

                if (count > 0) {
                    // This first pass only sums the encoded byte lengths of IDs and comments,
                    // because the packet buffer is allocated once with an exact size; both passes
                    // use the same default-charset getBytes, so the sums match what the second
                    // pass writes.
                    for (int i = 0; i < count; i++) {
                        String strMeetingID = c.getString(1);
                        String strMeetingComment = c.getString(3);

                        int lenID = strMeetingID.getBytes().length;
                        int lenComment = strMeetingComment.getBytes().length;

                        totalMeetingIdLength = totalMeetingIdLength + lenID;
                        totalMeetingCommentLength = totalMeetingCommentLength + lenComment;

                        c.moveToNext();
                    }
                } else {
                    c.close();
                    mDbAdapter.close();
                }
            }
        } catch (SQLiteException sqe) {
            Log.e(TAG, "DB error : " + sqe.getMessage());
            return;
        }

        if (count >= 1) {
            arPkIds = new int[count];
            // get sender's mail ID
            String strSenderMailId = sharedPrefs.getString("user_mail_id", "");
            // get sender's mobile no
            String strSenderMobile = sharedPrefs.getString("lms_user_phone", "");
            long lngSenderMobile;
            try {
                // A missing phone (the default is an empty string) or a non-numeric one throws
                // here, and the packet is abandoned before any bytes are built.
                lngSenderMobile = Long.parseLong(strSenderMobile);
            } catch (NumberFormatException e) {
                Log.e(TAG, "No LMS phone number, meeting status not sent");
                c.close();
                mDbAdapter.close();
                return;
            }
            // The 24 fixed bytes are 2 + 3 code bytes, 2 length, 8 date, 8 phone and 1 mail
            // length; then come the mail bytes, 1 count byte, and 13 bytes per record (1 ID
            // length, 2 status, 2 comment length, 8 time) plus the ID and comment bytes. For a
            // 5-byte mail and one record with a 4-byte ID and a 10-byte comment: 24 + 5 + 1 + 13 +
            // 4 + 10 = 57.
            int message_length = 24 + strSenderMailId.getBytes().length + 1 + 13 * count + totalMeetingIdLength + totalMeetingCommentLength;
            int k = 0;
            byte[] arMsg = new byte[message_length];
            String strWhizCode = "WZ";
            String strMsgCode = "MSI";
            byte[] arLongByte = new byte[8];
            byte[] arShortByte = new byte[2];
            byte[] arByte = new byte[1];

            arMsg[k++] = strWhizCode.getBytes()[0];
            arMsg[k++] = strWhizCode.getBytes()[1];

            long lngPktDate = Utility.utcToDefaultTimeZone(System.currentTimeMillis());

            for (int i = 0; i < 3; i++) {
                arMsg[k++] = strMsgCode.getBytes()[i];
            }
            // Total length is written low byte first, so 57 is written as 0x39 then 0x00.
            arShortByte[1] = (byte) ((message_length >> 8) & 0xFF);
            arShortByte[0] = (byte) ((message_length) & 0xFF);
            arMsg[k++] = arShortByte[0];
            arMsg[k++] = arShortByte[1];
            // The zone-shifted current time fills bytes 7 to 14, low byte first.
            ConvertLongInByte(arLongByte, lngPktDate);
            for (int i = 0; i < 8; i++) {
                arMsg[k++] = arLongByte[i];
            }

            ConvertLongInByte(arLongByte, lngSenderMobile);
            for (int i = 0; i < 8; i++) {
                arMsg[k++] = arLongByte[i];
            }
            // admin email
            byte[] arMail = strSenderMailId.getBytes();
            // The cast keeps only the low 8 bits of the mail length.
            arMsg[k++] = (byte) arMail.length;
            for (int j = 0; j < arMail.length; j++) {
                arMsg[k++] = arMail[j];
            }
            // record count
            arByte[0] = (byte) (count & 0xFF);
            // Only the low 8 bits of count are written.
            arMsg[k++] = arByte[0];
            byte[] ar;
            // Rewinds the cursor for the writing pass; each record is laid out as ID length byte,
            // ID, 2-byte status, 2-byte comment length, comment, then 8-byte time.
            c.moveToFirst();
            for (int i = 0; i < count; i++) {
                // Saving the key keeps arPkIds[i] paired with the i-th encoded record, so exactly
                // the sent rows can be deleted after a 200 reply.
                arPkIds[i] = c.getInt(0);
                // add the meeting ID length as a single byte
                String sMeetingID = c.getString(1);
                ar = sMeetingID.getBytes();
                arMsg[k++] = (byte) ar.length;
                for (int j = 0; j < ar.length; j++) {
                    arMsg[k++] = ar[j];
                }
                // add the meeting status
                int meetingStatus = c.getInt(2);
                // The status int is narrowed to a short and written low byte first.
                ConvertShortInByte(arShortByte, (short) meetingStatus);
                arMsg[k++] = arShortByte[0];
                arMsg[k++] = arShortByte[1];
                // add the meeting comment length in short format
                String sComment = c.getString(3);
                short comment_len = (short) sComment.getBytes().length;
                ConvertShortInByte(arShortByte, comment_len);
                arMsg[k++] = arShortByte[0];
                arMsg[k++] = arShortByte[1];
                // encode comment
                ar = sComment.getBytes();
                for (int j = 0; j < ar.length; j++) {
                    arMsg[k++] = ar[j];
                }
                // add timestamp
                long lngTime = c.getLong(4);
                // Each row's stored time gets the same zone shift as the packet date.
                ConvertLongInByte(arLongByte, Utility.utcToDefaultTimeZone(lngTime));
                for (int j = 0; j < 8; j++) {
                    arMsg[k++] = arLongByte[j];
                }
                c.moveToNext();
            }

            // Cursor and database are closed before the network call, so the database is not held
            // open while posting.
            c.close();
            mDbAdapter.close();

            // Blocks the caller's thread for up to the timeouts; the outcome arrives later through
            // handleMessage.
            postToServer(arMsg);
        }
        else
            Log.d(TAG, "No record in meeting status table, returning!");
    }

    /**
     * Posts synchronously on the calling thread with 10 second connect and read timeouts. It then
     * reports to this handler: what CONNECT_SUCCESS on HTTP 200, otherwise NETWORK_ERROR with arg1
     * set to 2.
     */
    private void postToServer(byte[] aMessage)
    {
        boolean bStatus = false;
        HttpResponse response;
        int connection_Timeout = 10000;
        int status = 500;

        HttpParams my_httpParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(my_httpParams, connection_Timeout);
        HttpConnectionParams.setSoTimeout(my_httpParams, connection_Timeout);
        // Each call builds its own client; 10000 ms applies both to connecting and to waiting for
        // data.
        HttpClient httpclient = new DefaultHttpClient(my_httpParams);

        HttpPost httppost = new HttpPost(serverUrl);
        try
        {
            try
            {
                httppost.setEntity(new ByteArrayEntity(aMessage));
                response = httpclient.execute(httppost);
                status = response.getStatusLine().getStatusCode();
                Log.d(TAG, "status is->" + status);
            }
            catch (SocketException ex) {
                ex.printStackTrace();
                // Returning from inside the try still runs finally, so a failed connect or read
                // ends as NETWORK_ERROR.
                return;
            }
            catch (ClientProtocolException ex) {
                ex.printStackTrace();
                return;
            }
            catch (IOException ex) {
                ex.printStackTrace();
                return;
            }
            if (status == HttpStatus.SC_OK) {
                bStatus = true;
            }
        }
        finally {
            // report the outcome to this handler in every case
            Message msg;
            if (bStatus) {
                msg = obtainMessage(Utility.CONNECT_SUCCESS);
            }
            else {
                msg = obtainMessage(Utility.NETWORK_ERROR);
                msg.arg1 = 2;
            }
            // sendToTarget queues the message on this handler's looper, so handleMessage and any
            // deletion run after this call returns, not inside it.
            msg.sendToTarget();
        }
    }

    /**
     * Deletes the rows whose keys the last packetize call saved in arPkIds, reopening the adapter
     * that call created; a database error is only logged, and the rows are read again by the next
     * packetize call.
     */
    private void deleteMeetingStatus() {
        Log.i(TAG, "deleteMeetingStatus()");
        try {
            mDbAdapter.open();
            mDbAdapter.deleteMeetingStatus(arPkIds);
            mDbAdapter.close();
        }catch (SQLiteException sqe)
        {
            Log.e(TAG, "Error deleting meeting status records! "+sqe.getMessage());
        }
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            // Only postToServer sends CONNECT_SUCCESS, and only after a 200, so rows are deleted only
            // once the server has accepted them.
            case Utility.CONNECT_SUCCESS:
                Log.i(TAG, "meeting status data posted successfully!");
                deleteMeetingStatus();
                break;

            // The rows are kept, so the next packetize call includes them again.
            case Utility.NETWORK_ERROR:
                Log.i(TAG, "meeting status connect error");
                break;
        }
    }


    /**
     * Writes aLong into ar[0..7] low byte first; for 0x0102, ar[0] is 0x02, ar[1] is 0x01 and the
     * rest are 0. ar must hold at least 8 bytes.
     */
    public static void ConvertLongInByte(byte[] ar, long aLong)
    {
        ar[7] = (byte) ((aLong >> 56) & 0xFF);
        ar[6] = (byte) ((aLong >> 48) & 0xFF);
        ar[5] = (byte) ((aLong >> 40) & 0xFF);
        ar[4] = (byte) ((aLong >> 32) & 0xFF);
        ar[3] = (byte) ((aLong >> 24) & 0xFF);
        ar[2] = (byte) ((aLong >> 16) & 0xFF);
        ar[1] = (byte) ((aLong >> 8) & 0xFF);
        ar[0] = (byte) ((aLong) & 0xFF);
    }

    /**
     * Uses the same low-byte-first order for 2 bytes; -1 gives 0xFF, 0xFF.
     */
    public static void ConvertShortInByte(byte[] ar, short aShort)
    {
        ar[1] = (byte) ((aShort >> 8) & 0xFF);
        ar[0] = (byte) ((aShort) & 0xFF);
    }

    /**
     * Encodes the IEEE 754 bit pattern of the double, low byte first; aDouble is unboxed, so null
     * throws NullPointerException.
     */
    public static void ConvertDoubleInByte(byte[] ar, Double aDouble)
    {
        long aLong;
        aLong = Double.doubleToLongBits(aDouble);
        ar[7] = (byte) ((aLong >> 56) & 0xFF);
        ar[6] = (byte) ((aLong >> 48) & 0xFF);
        ar[5] = (byte) ((aLong >> 40) & 0xFF);
        ar[4] = (byte) ((aLong >> 32) & 0xFF);
        ar[3] = (byte) ((aLong >> 24) & 0xFF);
        ar[2] = (byte) ((aLong >> 16) & 0xFF);
        ar[1] = (byte) ((aLong >> 8) & 0xFF);
        ar[0] = (byte) ((aLong) & 0xFF);
    }
}
