/*
 * Builds ACTION_VIEW intents that ask another app to open a local file, with one method for each
 * MIME type: PDF, JPEG, PNG and plain text. Each wraps the path in a file Uri, sets the type
 * explicitly, and adds FLAG_ACTIVITY_NO_HISTORY so the viewer does not stay in the back stack once
 * the user leaves it.
 */
package com.alreno.fisheyelens.Utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class IntentGenerator {

    static public Intent generate_PDF_intent(String filepath){
        File file=new File(filepath);
        // Uri.fromFile builds the Uri from the path alone and does not check that the file exists.
        Uri target=Uri.fromFile(file);
        Intent intent=new Intent(Intent.ACTION_VIEW);
        // The combined call is needed because setData clears the type and setType clears the data.
        intent.setDataAndType(target, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }
    static public Intent generate_JPG_intent(String filepath){
        File file=new File(filepath);
        Uri target=Uri.fromFile(file);
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(target, "image/jpeg");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }
    static public Intent generate_PNG_intent(String filepath){
        File file=new File(filepath);
        Uri target=Uri.fromFile(file);
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(target, "image/png");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }
    static public Intent generate_TXT_intent(String filepath){
        File file=new File(filepath);
        Uri target=Uri.fromFile(file);
        Intent intent=new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(target, "text/plain");
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        return intent;
    }
}
