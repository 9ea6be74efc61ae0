/*
 * Reads the raw phoneCodes resource line by line into LoginParams objects. Each line is split on
 * underscores, and every object is signed before it joins the list.
 */
package com.alibaba.alimei.ui.library.utils;

import android.content.Context;

import com.alibaba.alimei.ui.library.RawResources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import app.log4.Logger2;
import mail.login.error.LoginParams;

public class PhoneCodeLoader {

    public static List<LoginParams> loadPhoneCodes(Context context) throws IOException {

        InputStream input = context.getResources().openRawResource(RawResources.phoneCodes);
        List<LoginParams> mailPhoneCodes = new ArrayList<>();
        // A read error is logged and the rows read so far are returned; only a failure from close
        // propagates as IOException.
        try {
            readCodes(mailPhoneCodes, new InputStreamReader(input));
        } catch (IOException e) {
            Logger2.errorWithThrowable("PhoneCodeUtils", e);
        } finally {
            if (input != null) {
                input.close();
            }
        }
        return mailPhoneCodes;
    }


    private static void readCodes(List<LoginParams> codeList, InputStreamReader inputStreamReader) throws IOException {

        BufferedReader reader = new BufferedReader(inputStreamReader);
        String line = null;
        String[] fieldArray = null;
        LoginParams codeMessage;
        // Lines starting with "//" are skipped; every other line, blank ones included, yields one
        // entry.
        while ((line = reader.readLine()) != null) {
            if (line.startsWith("//")) {
                continue;
            }

            fieldArray = line.split("_");
            codeMessage = new LoginParams();
            // Five fields fill username, "+"-prefixed host, security code, account and password;
            // six fields insert code as the fifth. Any other count leaves the new object unset,
            // but it is still signed and added.
            if(fieldArray.length == 5) {
                codeMessage.setUsername(fieldArray[0]);
                codeMessage.setHost("+" + fieldArray[1]);
                codeMessage.setSecurityCode(fieldArray[2]);
                codeMessage.setAccount(fieldArray[3]);
                codeMessage.setPassword(fieldArray[4]);
            }else if(fieldArray.length == 6) {
                codeMessage.setUsername(fieldArray[0]);
                codeMessage.setHost("+" + fieldArray[1]);
                codeMessage.setSecurityCode(fieldArray[2]);
                codeMessage.setAccount(fieldArray[3]);
                codeMessage.setCode(fieldArray[4]);
                codeMessage.setPassword(fieldArray[5]);
            }
            codeMessage.sign();
            codeList.add(codeMessage);
        }
    }
}
