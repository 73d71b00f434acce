/*
 * Stores app package names in one fixed text file, one per line, and reads them back. saveAppFile
 * overwrites the file with the given string, so callers must separate names with newlines for
 * getAppFile to split them.
 */
package com.task.taskmanager.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class FileManager {

    public static String FILEPATH = "/data/data/com.task.taskmanager/Appsfile.txt";

    public static ArrayList<String> getAppFile() {
        ArrayList<String> appPackageList = new ArrayList<>();
        try {
            FileReader fileReader = new FileReader(FILEPATH);
            BufferedReader bufReader = new BufferedReader(fileReader);
            String line="";
            // Reading stops at end of file or at the first empty line
            while((line = bufReader.readLine())!=null && !("".equals(line))){
                appPackageList.add(line);
            }
            bufReader.close();
            fileReader.close();
            Log.v("test","deprocess num from file is "+appPackageList.size());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After a missing file or a read error, the stack trace is printed and an empty or partial
        // list is returned, never null.
        return appPackageList;
    }

    public static void saveAppFile(String apppackages){
        // FileWriter opened without append truncates the file first, and try-with-resources closes
        // both writers even if the write fails.
        try(FileWriter fw = new FileWriter(FILEPATH);
            BufferedWriter bw = new BufferedWriter(fw)){
            bw.write(apppackages);
            bw.flush();
            fw.flush();
        }catch(IOException e){
            e.printStackTrace();
        }

    }

}
