/*
 * Builds the request string sent by ConnectionThread. The parameter part holds the URL, an
 * optional compression flag, device, app and package id fields, the setting also sent as loginID,
 * and network parameters. The header part holds the service, unicode and encrypt fields and, when
 * a session exists, TC_SESSION wrapped in braces. With encrypt 0 the parameters follow the header
 * as they are. Otherwise only tc_-prefixed pairs stay readable, and the rest are sent encrypted
 * and Base64-encoded in TC_REQDATA.
 */
package com.a.d.network;

import android.content.Context;

import com.elbenix.Base64;
import com.lorvoza.androidblind.LorvozaApplication;
import com.lorvoza.androidblind.utils.NetworkUtil;

public final class RequestBuilder
{
    public static String buildRequest(String url, int service, int packageId, byte encrypt, Context context)
    {
        StringBuffer request;

        request = new StringBuffer();
        request.append(url);

        // The compression flag is added only when setting 25 holds the string "1".
        if (LorvozaApplication.getInstance().getSettings().getValue(25).equals("1")) {
            request.append("&supportCompress=18");
        }

        request.append("&sysVer=");
        request.append(LorvozaApplication.getInstance().getSettings().getValue(12));

        request.append("&hwID=");
        request.append(LorvozaApplication.getInstance().getHardwareId());

        request.append("&softName=");
        request.append(LorvozaApplication.getInstance().getAppName());

        request.append("&tc_packageid=");
        request.append(packageId);

        request.append("&netaddr=");
        request.append(LorvozaApplication.getInstance().getSettings().getValue(18));
        request.append(NetworkUtil.buildNetworkParams(context));

        String params = request.toString();
        request = new StringBuffer();

        request.append("tc_service=");
        request.append(service);
        request.append("&tc_isunicode=");
        request.append("1");
        request.append("&TC_ENCRYPT=");
        request.append(encrypt);
        request.append("&");
        // A null or empty session leaves TC_SESSION out entirely.
        if (LorvozaApplication.getInstance().getSession() != null && !LorvozaApplication.getInstance().getSession().equals(""))
        {
            request.append("TC_SESSION={");
            request.append(LorvozaApplication.getInstance().getSession());
            request.append("}");
            request.append("&");
        }

        if (encrypt != 0) {
            // tc_开头的参数明文发送，其余参数加密后放入TC_REQDATA
            StringBuffer tc = new StringBuffer();
            StringBuffer content = new StringBuffer();
            String s;
            int position = 0, pos;
            // Splits params on '&' and sorts each piece by a case-insensitive tc_ prefix, with a
            // trailing '&' after each. For example, "a=1&tc_packageid=7&b=2" gives tc
            // "tc_packageid=7&" and content "a=1&b=2&".
            while (true)
            {
                pos = params.indexOf("&", position);
                if (pos == -1)
                {
                    s = params.substring(position);
                    if (s.toLowerCase().startsWith("tc_")) {
                        tc.append(s);
                        tc.append('&');
                    } else {
                        content.append(s);
                        content.append('&');
                    }
                    // The piece after the last '&' is handled above, since indexOf returns -1 for
                    // it.
                    break;
                }
                s = params.substring(position, pos);
                if (s.toLowerCase().startsWith("tc_")) {
                    tc.append(s);
                    tc.append('&');
                } else {
                    content.append(s);
                    content.append('&');
                }
                position = pos + 1;
            }

            request.append(tc.toString());
            byte[] data = content.toString().getBytes();

            request.append("TC_REQLENGTH=");
            // TC_REQLENGTH is the byte length before encryption; for content "a=1&b=2&" it is 8.
            request.append(data.length);
            request.append("&TC_REQDATA=");

            String encoded = null;
            // Without a cipher, the content is only Base64-encoded and not encrypted.
            if (LorvozaApplication.getInstance().getCipher() != null && data != null && encrypt != 0)
                data = LorvozaApplication.getInstance().getCipher().process(data, true);
            if (data != null && data.length > 0) {
                encoded = new String(Base64.encode(data));
            }
            request.append(encoded);
        } else {
            request.append(params);
        }

        return request.toString();
    }
}
