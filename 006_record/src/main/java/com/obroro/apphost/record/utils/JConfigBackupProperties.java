package com.obroro.apphost.record.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import org.springframework.stereotype.Component;

@Component
public class JConfigBackupProperties {

    protected final static String NAME_APP = "IPHOST";

    protected String path = "";

    public static final String FILE_NAME = "recording.ini";

    private Properties prefs = null;

    private File file = null;

    private FileOutputStream fos = null;

    public static final String STATUS = "status";
    public static final String INITIAL_DATE = "startBackup";
    public static final String INITIAL_DATE_CHANGED = "startBackupChanged";
    public static final String LAST_DAY_RUN = "lastDayRun";
    public static final String LAST_DAY_FORMAT = "lastDay";
    public static final String RUN_BACKUP_ALL_DAY = "runBackupAllDay";

    public static final String STATUS_IMPORT = "statusImport";
    public static final String INITIAL_DATE_IMPORT = "startBackupImport";
    public static final String INITIAL_DATE_CHANGED_IMPORT = "startBackupChangedImport";
    public static final String LAST_DAY_RUN_IMPORT = "lastDayRunImport";
    public static final String LAST_DAY_FORMAT_IMPORT = "lastDayImport";
    public static final String RUN_BACKUP_ALL_DAY_IMPORT = "runBackupAllDayImport";

    private JConfigBackupProperties() {
        clearChar();
        prefs = new Properties();
        initDirectory();
        loadPreferences();
    }

    private void clearChar() {
        List<String> lines = new ArrayList<>();
        String caminho = getHomeDir() + File.separator + FILE_NAME;
        try {
            File myObj = new File(caminho);
            Scanner myReader = new Scanner(myObj);
            while (myReader.hasNextLine()) {
                String data = myReader.nextLine();
                System.out.println(data);
                data = data.replace("\\u0000=", "");
                data = data.replace("\\u0000", "");
                if (!data.isEmpty()) {
                    lines.add(data);
                }
            }
            myReader.close();
        } catch (FileNotFoundException e) {
            System.out.println("An error occurred.");
            e.printStackTrace();
        }
        try {
            FileWriter fw = new FileWriter(caminho);
            PrintWriter pw = new PrintWriter(fw);
            pw.write("");
            pw.flush();
            pw.close();
        } catch (Exception ex) {
        }
        try {
            FileWriter fw = new FileWriter(caminho);
            PrintWriter pw = new PrintWriter(fw);
            for (String line : lines) {
                pw.write(line);
                pw.println();
            }
            pw.flush();
            pw.close();
        } catch (Exception ex) {
        }

    }

    public void saveConfig(String key, boolean value) {
        saveConfig(key, String.valueOf(value));
    }

    public void saveConfig(String key, Long value) {
        saveConfig(key, String.valueOf(value));
    }

    public void saveConfig(String key, int value) {
        saveConfig(key, String.valueOf(value));
    }

    public void saveConfig(String key, String value) {
        initDirectory();
        value = value.replace("\0", "");
        prefs.setProperty(key, value);
        try {
            fos = new FileOutputStream(file);
            prefs.store(fos, "User settings");
        } catch (Exception ex) {
        }
    }

    public Boolean readConfigBoolean(String key) {
        return Boolean.valueOf(readConfig(key));
    }

    public Integer readConfigInteger(String key) {
        Integer valueOf = 0;
        try {
            valueOf = Integer.valueOf(readConfig(key));
        } catch (Exception ex) {
        }
        return valueOf;
    }

    public Long readConfigLong(String key) {
        Long valueOf = 0L;
        try {
            valueOf = Long.valueOf(readConfig(key));
        } catch (Exception ex) {
        }
        return valueOf;
    }

    public String readConfig(String key) {
        initDirectory();
        String value = null;
        try {
            File config = new File(path + File.separator + FILE_NAME);
            if (config.exists()) {
                prefs.load(new FileInputStream(config));
                value = prefs.getProperty(key, null);
            }
        } catch (Exception ex) {
        }
        if (value == null || value.isEmpty()) {
            value = valueDefault(key);
            saveConfig(key, value);
        }

        return value;

    }

    private void loadPreferences() {
        try {
            File config = new File(path + File.separator + FILE_NAME);
            prefs.load(new FileInputStream(config));
        } catch (Exception ex) {
        }
    }

    private void initDirectory() {
        path = getHomeDir();
        file = new File(path, FILE_NAME);
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    public void clearPreferences() {
        File config = new File(path + File.separator + FILE_NAME);
        config.delete();
        prefs.clear();
    }

    public String getHomeDir() {
        String homeDir = System.getProperty("user.home") + File.separator + ".obroro" + File.separator + "backup" + File.separator + "recording";
        return homeDir;
    }

    private String valueDefault(String key) {
        String ret = "";
        switch (key) {
            case INITIAL_DATE:
                ret = "0L";
                break;
            case INITIAL_DATE_CHANGED:
                ret = "0L";
                break;
            case STATUS:
                ret = "-1";
                break;
            case LAST_DAY_FORMAT:
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, -1);
                ret = "" + cal.getTimeInMillis();
                break;
            case LAST_DAY_RUN:
                ret = "0L";
                break;
            case RUN_BACKUP_ALL_DAY:
                ret = "false";
                break;
            case INITIAL_DATE_IMPORT:
                ret = "0L";
                break;
            case INITIAL_DATE_CHANGED_IMPORT:
                ret = "0L";
                break;
            case STATUS_IMPORT:
                ret = "-1";
                break;
            case LAST_DAY_FORMAT_IMPORT:
                Calendar cal2 = Calendar.getInstance();
                cal2.add(Calendar.MONTH, -1);
                ret = "" + cal2.getTimeInMillis();
                break;
            case LAST_DAY_RUN_IMPORT:
                ret = "0L";
                break;
            case RUN_BACKUP_ALL_DAY_IMPORT:
                ret = "false";
                break;
            default:
                break;
        }
        return ret;
    }
}
