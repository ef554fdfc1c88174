package com.melvabex.canvisauto;

import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.NoSuchElementException;
import java.util.Scanner;

//*****************************************************************************
//
// File: Script.java
//
//*****************************************************************************

public class Script {

    private static final String TAG = "CANvis.Script";

    // General sizes
    public static final int MAX_COMMAND = 128;
    public static final int MAX_DATA = 512;
    public static final int MAX_DATA_BOOLEAN = 4096;
    public static final int MAX_PARSE = 24;
    public static final int MAX_MESSAGE = 256;

    // Transparency modes
    public static final int OPAQUE = 1;
    public static final int TRANSPARENT = 2;

    // Script version
    public static final int VERSION_MAJOR = 1;
    public static final int VERSION_MINOR = 7;

    public static boolean ScriptOpened;
    public static boolean FirstPass = true;
    public static int ScriptFont = Font.LargeFont;
    public static int BackgroundMode = OPAQUE;
    public static Texture BackgroundTexture;
    public static Calendar calendar;
    public static Accelerometer accelerometer;
    public static Bluetooth bluetooth;

    public static int TimerValueChange;
    public static int TouchClearTimeout;

    public static int SecondTimer;
    public static int CurrentPage = 1;
    public static int ViewportWidth;
    public static int ViewportHeight;
    public static int ScriptDisplayWidth;
    public static int ScriptDisplayHeight;
    public static int ScriptTouchX;
    public static int ScriptTouchY;
    public static int CalTouchX;
    public static int CalTouchY;
    public static boolean TouchActive;
    public static boolean TouchNew;
    public static boolean DisableTouch;
    public static boolean EnableDraw = true;
    public static boolean ForcePageRedraw;
    public static boolean exitScript;
    public static String NextExecuteCommand;

    public static StringBuffer ScriptContent;
    public static boolean[] ScriptBoolean = new boolean[MAX_DATA_BOOLEAN];
    public static int[] ScriptAnalog = new int[MAX_DATA];

    // Parser
    public static int ParseCount;
    public static int[] ParseValues = new int[MAX_PARSE];
    public static StringBuilder ParseString = new StringBuilder();
    public static StringBuilder ParseString2 = new StringBuilder();
    public static StringBuilder TempString = new StringBuilder();
    public static StringBuilder WorkString = new StringBuilder();

    // Globals
    public static Color ForeColor = new Color(255,255,255);
    public static Color BackColor = new Color(0,0,0);

    // Drawing rectangles
    private static Rectangle sourceRect = new Rectangle();
    private static Rectangle targetRect = new Rectangle();

    // File loading
    public static boolean UserScript;

    // Flags
    private static final int IOS_BACKGROUND = 0;
    private static final int IOS_FETCH = 1;

    public static GPSTracker gpsTracker;

    // Script commands
    public static char[] ScriptCommand = new char[MAX_COMMAND];

    public static boolean LoadScript(String file) {
        ScriptContent = new StringBuffer("");

        // Open asset file
        AssetManager assetManager = Support.context.getAssets();

        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(assetManager.open(file));

            for (;;) {
                int value = inputStream.read();
                if (value == -1) break;
                ScriptContent.append((char) value);
            }

            inputStream.close();

            Log.v(TAG, String.format("Asset script file opened.  Size: %d", ScriptContent.length()));

            UserScript = false;
            ScriptOpened = true;
            mBufferPosition = 0;

        } catch (IOException exception) {
            Log.v(TAG, String.format("Unable to open asset file %s!", file));
            exception.printStackTrace();
            ScriptOpened = false;
            return false;
        }

        // Init
        InitScript();

        return true;
    }

    public static boolean LoadUserScript(String file) {
        ScriptContent = new StringBuffer("");

        // Open user file
        File filePath = Storage.GetFilePath(file);
        BufferedInputStream inputStream = null;

        try {
            inputStream = new BufferedInputStream(new FileInputStream(filePath));
            for (;;) {
                int value = inputStream.read();
                if (value == -1) break;
                ScriptContent.append((char) value);
            }

            inputStream.close();

            Log.v(TAG, String.format("User script file opened.  Size: %d", ScriptContent.length()));

            UserScript = true;
            ScriptOpened = true;
            mBufferPosition = 0;

        } catch (IOException exception) {
            Log.v(TAG, String.format("Unable to open user file %s!", file));
            exception.printStackTrace();
            ScriptOpened = false;
            return false;
        }

        // Init
        InitScript();

        return true;
    }

    public static void InitScript() {
        StringBuilder buffer;

        ScriptDisplayWidth = ViewportWidth;
        ScriptDisplayHeight = ViewportHeight;
        FirstPass = true;

        // Look for #RES, #CON, #MEM
        for (;;) {
            buffer = ReadString();
            if (buffer == null) break;
            if (buffer.length() == 0) continue;
            if (buffer.charAt(0) == ';') continue;
            if (buffer.charAt(0) != '#') break;

            Log.v(TAG, buffer.toString());

            String[] token = buffer.toString().split(" ");
            if (token.length < 2) continue;

            if (token[0].compareTo("#CON") == 0) {
                CAN.connectAddress = token[1];
                Log.v(TAG, String.format("Connect Address: %s", CAN.connectAddress));
            }

            if (token[0].compareTo("#RES") == 0) {
                Scanner scanner = new Scanner(token[1]);
                scanner.useDelimiter(",");
                ScriptDisplayWidth = scanner.nextInt();
                ScriptDisplayHeight = scanner.nextInt();
                Log.v(TAG, String.format("Target Resolution: (%d,%d)",
                    ScriptDisplayWidth, ScriptDisplayHeight));
                scanner.close();
            }

            if (token[0].compareTo("#MEM") == 0) {
                try {
                    Code.initMemoryBufferSize = Integer.parseInt(token[1]);
                    Log.v(TAG, String.format("Script max memory: %d",
                        Code.initMemoryBufferSize));
                }
                catch (Exception e) {
                    Log.v(TAG, String.format("Invalid script memory size:\n%s",
                        e.getMessage()));
                }
            }
        }

        // Initialize memory
        Log.v(TAG, "Initializing memory...");
        for (int index = 0; index < MAX_DATA; index++) ScriptAnalog[index] = 0;
        for (int index = 0; index < MAX_DATA_BOOLEAN; index++ )
            ScriptBoolean[index] = false;

        BackgroundTexture = null;

        calendar = new GregorianCalendar();

        InitMemory();
    }

    // Returns true iff StringBuilder sb is equal to String s
    public static boolean CompareFast(StringBuilder sb, String s) {
        if (sb == null) return false;
        if (s == null) return false;
        if (sb.length() != s.length()) return false;
        for (int index = 0; index < sb.length(); index++) {
            if (sb.charAt(index) != s.charAt(index))
                return false;
        }
        return true;
    }

    private static ArrayList<Texture> textureList = new ArrayList<Texture>();

    public static Texture GetTextureAsset(StringBuilder sb) {
        Texture texture;

        for (int index = 0; index < textureList.size(); index++) {
            texture = textureList.get(index);
            if (CompareFast(sb, texture.mName)) return texture;
        }

        // The image was not in our textureList.
        texture = new Texture();
        texture.SetupImage(sb.toString(), UserScript ? Texture.USER : Texture.ASSET);
        textureList.add(texture);
        return texture;
    }

    public static void ReleaseTextures() {
        for (Texture texture : textureList) texture.release();
        textureList.clear();
    }

    private static StringBuilder mResultString = new StringBuilder();
    private static int mBufferPosition;

    // Return a String from the input file.  Returns null for EOF.
    public static StringBuilder ReadString() {
        char cvalue;

        if (mBufferPosition >= ScriptContent.length()) return null;

        // Clear String Builder
        mResultString.setLength(0);

        // Collect a line
        while (mBufferPosition < ScriptContent.length()) {
            cvalue = ScriptContent.charAt(mBufferPosition);
            if (cvalue == '\n') {
                mBufferPosition++;
                break;
            }
            if (cvalue != '\r') {
                mResultString.append(cvalue);
            }
            mBufferPosition++;
        }

        return mResultString;
    }

    public static void UpdateScript(int dt) {
        StringBuilder line;
        int count;

        if (!ScriptOpened) return;

        mBufferPosition = 0;

        for (;;) {
            if (exitScript) break;

            // Checks for EOF
            if (mBufferPosition >= ScriptContent.length()) {

                // Disable touch if has been changing pages
                if (DisableTouch) {
                    if (TouchActive) {
                        TouchActive = false;
                    }
                    else {
                        DisableTouch = false;
                    }
                }

                // Emulate touch
                if (TouchActive) {
                    ScriptTouchX = CalTouchX;
                    ScriptTouchY = CalTouchY;
                }
                else {
                    ScriptTouchX = -1;
                    ScriptTouchY = -1;
                }

                TimerValueChange = dt;
                TouchClearTimeout -= TimerValueChange;
                if (TouchClearTimeout < 0) TouchClearTimeout = 0;

                if (EnableDraw) {
                    ForcePageRedraw = false;
                }
                else {
                    EnableDraw = true;
                    ForcePageRedraw = true;
                }

                // Update timer variables
                SecondTimer += TimerValueChange;
                if (SecondTimer >= 1000) {
                    SecondTimer -= 1000;
                    Script.calendar = new GregorianCalendar();
                }

                // Get ready for next shot at it
                mBufferPosition = 0;

                // Update user or embedded code
                Support.UpdateCodeScript(1);

                FirstPass = false;
                ScriptFont = Font.LargeFont;

                CAN.UpdateConnection(TimerValueChange);

                return;
            }

            // Grab CAN messages before interpret
            UpdateCanReceive();

            line = ReadString();

            for (count = 0; count < line.length() && count < MAX_COMMAND; count++) {
                ScriptCommand[count] = line.charAt(count);
            }
            if (count < MAX_COMMAND) ScriptCommand[count] = 0;

            // Skip over comments
            if (ScriptCommand[0] == ';') continue;

            // Special embedded code
            if (ScriptCommand[0] == '#') {
                if (FirstPass) {
                    Log.v(TAG, line.toString());

                    if (ScriptCommand[1] == 'C' &&
                        ScriptCommand[2] == 'O' &&
                        ScriptCommand[3] == 'D' &&
                        ScriptCommand[4] == 'E' &&
                        ScriptCommand[5] == ' ') {

                        line.setLength(0);
                        for (count = 6; count < MAX_COMMAND; count++) {
                            if (ScriptCommand[count] == 0) break;
                            line.append(ScriptCommand[count]);
                        }
                        Support.InitCodeScript(line.toString());
                    }
                }

                continue;
            }

            if (ScriptCommand[0] == 'A') {
                if (ScriptCommand[1] == 'B') {          // ABS
                    if (ScriptCommand[2] == 'S') ExecuteABS();
                    continue;
                }
                if (ScriptCommand[1] == 'C') {          // ACC
                    if (ScriptCommand[2] == 'C') ExecuteACC();
                    continue;
                }
                if (ScriptCommand[1] == 'D') {
                    if (ScriptCommand[2] == 'C') {      // ADC
                        ExecuteADC();
                        continue;
                    }
                    if (ScriptCommand[2] == 'D') {      // ADD
                        ExecuteADD();
                        continue;
                    }
                    continue;
                }
                if (ScriptCommand[1] == 'N') {          // AND X P
                    if (ScriptCommand[2] == 'D')
                        ExecuteAND(ScriptCommand[3] - '0');
                    continue;
                }
                if (ScriptCommand[1] == 'V') {          // AVG
                    if (ScriptCommand[2] == 'G') ExecuteAVG();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'B') {
                if (ScriptCommand[1] == 'A') {          // BAK
                    if (ScriptCommand[2] == 'K') ExecuteBAK();
                    continue;
                }

                if (ScriptCommand[1] == 'M') {          // BMP
                    if (ScriptCommand[2] == 'P') ExecuteBitmap();
                    continue;
                }
                if (ScriptCommand[1] == 'N') {          // BND
                    if (ScriptCommand[2] == 'D') ExecuteBND();
                    continue;
                }
                if (ScriptCommand[1] == 'O') {          // BOR
                    if (ScriptCommand[2] == 'R') ExecuteBOR();
                    continue;
                }
                if (ScriptCommand[1] == 'R') {          // BRG
                    if (ScriptCommand[2] == 'G') ExecuteBRG();
                    continue;
                }
                if (ScriptCommand[1] == 'T') {          // BTI
                    if (ScriptCommand[2] == 'I') ExecuteBTI();
                    continue;
                }
                if (ScriptCommand[1] == 'U') {
                    if (ScriptCommand[2] == 'A') {      // BUA
                        ExecuteBUA();
                        continue;
                    }
                    if (ScriptCommand[2] == 'F') {      // BUF
                        ExecuteBUF();
                        continue;
                    }
                    if (ScriptCommand[2] == 'T') {      // BUT
                        ExecuteBUT();
                        continue;
                    }
                    continue;
                }
                if (ScriptCommand[1] == 'X') {          // BXR
                    if (ScriptCommand[2] == 'R') ExecuteBXR();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'C') {
                if (ScriptCommand[1] == 'A') {
                    if (ScriptCommand[2] == 'L') ExecuteCAL();  // CAL
                }
                else if (ScriptCommand[1] == 'E') {
                    if (ScriptCommand[2] == 'R') ExecuteCER();  // CER
                }
                else if (ScriptCommand[1] == 'L') {
                    if (ScriptCommand[2] == 'E')        // CLE
                        ExecuteCLE();
                    else if (ScriptCommand[2] == 'K')   // CLK
                        ExecuteCLK();
                    else if (ScriptCommand[2] == 'R')   // CLR
                        ExecuteCLR();
                }
                else if (ScriptCommand[1] == 'N') {
                    if (ScriptCommand[2] == 'C')        // CNC
                        ExecuteCNC();
                    else if (ScriptCommand[2] == 'T')   // CNT
                        ExecuteCNT();
                }
                else if (ScriptCommand[1] == 'O') {
                    if (ScriptCommand[2] == 'N')        // CON
                        ExecuteCON();
                }
                else if (ScriptCommand[1] == 'R') {
                    if (ScriptCommand[2] == 'X')        // CRX
                        ExecuteCRX(1);
                    else if (ScriptCommand[2] == '2')   // CR2
                        ExecuteCRX(2);
                }
                else if (ScriptCommand[1] == 'S') {
                    if (ScriptCommand[2] == 'T')        // CST
                        ExecuteCST();
                }
                if (ScriptCommand[1] == 'T') {
                    if (ScriptCommand[2] == 'X')        // CTX
                        ExecuteCTX(1);
                    else if (ScriptCommand[2] == '2')   // CT2
                        ExecuteCTX(2);
                }
                continue;
            }

            if (ScriptCommand[0] == 'D') {
                if (ScriptCommand[1] == 'C') {
                    if (ScriptCommand[2] == 'D')        // DCD
                        ExecuteDCD();
                    continue;
                }
                if (ScriptCommand[1] == 'E') {
                    if (ScriptCommand[2] == 'C')        // DEC
                        ExecuteDEC();
                    continue;
                }
                if (ScriptCommand[1] == 'I') {
                    if (ScriptCommand[2] == 'V')        // DIV
                        ExecuteDIV();
                    continue;
                }
                if (ScriptCommand[1] == 'L') {
                    if (ScriptCommand[2] == 'C')        // DLC
                        ExecuteDLC();
                    else if (ScriptCommand[2] == 'F')   // DLF
                        ExecuteDLF();
                    else if (ScriptCommand[2] == 'N')   // DLN
                        ExecuteDLN();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'E') {
                if (ScriptCommand[1] == 'N') {
                    if (ScriptCommand[2] == 'C') {      // ENC
                        ExecuteENC();
                    }
                    continue;
                }
                if (ScriptCommand[1] == 'R') {
                    if (ScriptCommand[2] == 'S')        // ERS
                        ExecuteERS();
                    continue;
                }
                if (ScriptCommand[1] == 'Q') {          // EQU
                    if (ScriptCommand[2] == 'U') ExecuteEQU();
                    continue;
                }
                if (ScriptCommand[1] == 'X') {
                    if (ScriptCommand[2] == 'E')        // EXE
                        ExecuteEXE();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'F') {
                if (ScriptCommand[1] == 'N') {
                    if (ScriptCommand[2] == 'T')        // FNT
                        ExecuteFNT();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'G') {
                if (ScriptCommand[1] == 'P') {
                    if (ScriptCommand[2] == 'S')            // GPS
                        ExecuteGPS();
                    else if (ScriptCommand[2] == '2')       // GP2
                        ExecuteGP2();
                    continue;
                }
                if (ScriptCommand[1] == 'R') {
                    if (ScriptCommand[2] == 'T')            // GRT
                        ExecuteGRT();
                    continue;
                }
                if (ScriptCommand[1] == 'T') {              // GTQ
                    if (ScriptCommand[2] == 'Q') ExecuteGTQ();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'I') {
                if (ScriptCommand[1] == 'N') {
                    if (ScriptCommand[2] == 'C')        // INC
                        ExecuteINC();
                    continue;
                }
                if (ScriptCommand[1] == 'T') {
                    if (ScriptCommand[2] == 'B')        // ITB
                        ExecuteITB();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'L') {
                if (ScriptCommand[1] == 'E') {
                    if (ScriptCommand[2] == 'S')        // LES
                        ExecuteLES();
                    continue;
                }
                if (ScriptCommand[1] == 'S') {
                    if (ScriptCommand[2] == 'Q')        // LSQ
                        ExecuteLSQ();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'M') {
                if (ScriptCommand[1] == 'E') {
                    if (ScriptCommand[2] == 'M')        // MEM
                        ExecuteMEM();
                    continue;
                }
                if (ScriptCommand[1] == 'M') {
                    if (ScriptCommand[2] == 'X')        // MMX
                        ExecuteMMX();
                    continue;
                }
                if (ScriptCommand[1] == 'O') {          // MOD
                    if (ScriptCommand[2] == 'D') ExecuteMOD();
                    continue;
                }
                if (ScriptCommand[1] == 'U') {
                    if (ScriptCommand[2] == 'L')        // MUL
                        ExecuteMUL();
                    else if (ScriptCommand[2] == 'X')   // MUX
                        ExecuteMUX();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'N') {
                if (ScriptCommand[1] == 'A') {
                    if (ScriptCommand[2] == 'N') {      // NAN X P
                        ExecuteNAND();
                        continue;
                    }
                    continue;
                }
                if (ScriptCommand[1] == 'D') {
                    if (ScriptCommand[2] == 'L')        // NDL
                        ExecuteNDL();
                    continue;
                }
                if (ScriptCommand[1] == 'E') {          // NEQ
                    if (ScriptCommand[2] == 'Q') ExecuteNEQ();
                    continue;
                }
                if (ScriptCommand[1] == 'O') {
                    if (ScriptCommand[2] == 'R') {      // NOR X P
                        ExecuteNOR();
                        continue;
                    }
                    if (ScriptCommand[2] == 'T') {      // NOT X
                        ExecuteNOT();
                        continue;
                    }
                }
                continue;
            }

            if (ScriptCommand[0] == 'O') {
                if (ScriptCommand[1] == 'R') {          // OR X P
                    ExecuteOR(ScriptCommand[2] - '0');
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'P') {
                if (ScriptCommand[1] == 'G') {
                    if (ScriptCommand[2] == 'E')        // PGE
                        ExecutePage();
                    continue;
                }
                if (ScriptCommand[1] == 'L') {
                    if (ScriptCommand[2] == 'S')        // PLS X Y
                        ExecutePLS();
                    continue;
                }
                if (ScriptCommand[1] == 'O') {
                    if (ScriptCommand[2] == 'W')        // POW
                        ExecutePOW();
                    continue;
                }
                if (ScriptCommand[1] == 'R') {
                    if (ScriptCommand[2] == 'G')        // PRG
                        ExecutePRG();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'R') {              // REC
                if (ScriptCommand[1] == 'E') {
                    if (ScriptCommand[2] == 'C') ExecuteREC();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'S') {
                if (ScriptCommand[1] == 'E') {
                    if (ScriptCommand[2] == 'T')        // SET X
                        ExecuteSET();
                    continue;
                }
                if (ScriptCommand[1] == 'P') {
                    if (ScriptCommand[2] == 'R')        // SPR
                        ExecuteSPR();
                    continue;
                }
                if (ScriptCommand[1] == 'R') {
                    if (ScriptCommand[2] == 'T')        // SRT
                        ExecuteSRT();
                    continue;
                }
                if (ScriptCommand[1] == 'U') {          // SUB
                    if (ScriptCommand[2] == 'B') ExecuteSUB();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'T') {
                if (ScriptCommand[1] == 'B') {
                    if (ScriptCommand[2] == 'L') {      // TBL
                        ExecuteTBL();
                        continue;
                    }
                    if (ScriptCommand[2] == 'T')        // TBT
                        ExecuteTBT();
                    else if (ScriptCommand[2] == 'Y')   // TBY
                        ExecuteTBY();
                    continue;
                }
                if (ScriptCommand[1] == 'C') {
                    if (ScriptCommand[2] == 'C')        // TCC
                        ExecuteTouchCapture();
                    else if (ScriptCommand[2] == 'H')   // TCH
                        ExecuteTouch();
                    else if (ScriptCommand[2] == 'T')   // TCT
                        ExecuteTCT();
                    continue;
                }
                if (ScriptCommand[1] == 'M') {
                    if (ScriptCommand[2] == 'P') {      // TMP
                        ExecuteTMP();
                        continue;
                    }
                    if (ScriptCommand[2] == 'R') {      // TMR
                        ExecuteTMR();
                        continue;
                    }
                    continue;
                }
                if (ScriptCommand[1] == 'O') {          // TOG
                    if (ScriptCommand[2] == 'G') ExecuteTOG();
                    continue;
                }
                if (ScriptCommand[1] == 'X') {
                    if (ScriptCommand[2] == 'T')        // TXT
                        ExecuteText();
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'V') {
                if (ScriptCommand[1] == 'A') {          // VAL
                    if (ScriptCommand[2] == 'L') ExecuteValue();
                    continue;
                }
                if (ScriptCommand[1] == 'E') {          // VER
                    if (ScriptCommand[2] == 'R') ExecuteVER();
                    continue;
                }
                if (ScriptCommand[1] == 'I') {
                    if (ScriptCommand[2] == 'D') {      // VID
                        ExecuteVID();
                        continue;
                    }
                    if (ScriptCommand[2] == 'N') {      // VIN
                        ExecuteVIN();
                        continue;
                    }
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'W') {
                if (ScriptCommand[1] == 'A') {          // WAV
                    if (ScriptCommand[2] == 'V') ExecuteWAV();
                    continue;
                }
                if (ScriptCommand[1] == 'F') {          // WFM
                    if (ScriptCommand[2] == 'M') ExecuteWFM();
                    continue;
                }
                if (ScriptCommand[1] == 'R') {
                    if (ScriptCommand[2] == 'T') {      // WRT
                        ExecuteWRT();
                        continue;
                    }
                    if (ScriptCommand[2] == 'X') {      // WRX
                        ExecuteCRX(CAN.wifiCanPort);
                        continue;
                    }
                    continue;
                }
                if (ScriptCommand[1] == 'T') {
                    if (ScriptCommand[2] == 'X') {      // WTX
                        ExecuteCTX(CAN.wifiCanPort);
                        continue;
                    }
                    continue;
                }
                continue;
            }

            if (ScriptCommand[0] == 'X') {
                if (ScriptCommand[1] == 'O') {
                    if (ScriptCommand[2] == 'R') {      // XOR X P
                        ExecuteXOR();
                        continue;
                    }
                    continue;
                }
                continue;
            }
        }

        // Execute an external script
        exitScript = false;
        CloseScript();
        LoadUserScript(NextExecuteCommand);
    }

    public static void CloseScript() {
        // Close embedded code
        Support.CloseCodeScript();
    }

    public static void WireMemoryExceeded() {
        Log.v(TAG, "Wire Memory Exceeded!");
        while (true) {}
    }

    public static boolean GetBoolean(int number) {
        if (number < -1) while (true) {}
        if (number >= MAX_DATA_BOOLEAN) WireMemoryExceeded();
        if (number == -1) return false;
        return ScriptBoolean[number];
    }

    public static void SetBoolean(int number, boolean value) {
        if (number < -1) while (true) {}
        if (number >= MAX_DATA_BOOLEAN) WireMemoryExceeded();
        if (number == -1) return;
        ScriptBoolean[number] = value;
    }

    public static int GetAnalog(int number) {
        if (number < -1) while (true) {}
        if (number >= MAX_DATA) WireMemoryExceeded();
        if (number == -1) return 0;
        return ScriptAnalog[number];
    }

    public static void SetAnalog(int number, int value) {
        if (number < -1) while (true) {}
        if (number >= MAX_DATA) WireMemoryExceeded();
        if (number == -1) return;
        ScriptAnalog[number] = value;
    }

    public static void ExecuteAND(int number) {
        // AND W W W ... W StartingBitNumber
        ParseScriptCommand(5,-1);

        boolean state = true;
        int i;
        for (i = 0; i < number; i++) {
            if (!GetBoolean(ParseValues[i])) state = false;
        }
        SetBoolean(ParseValues[i], state);
    }

    public static void ExecuteOR(int number) {
        // OR W W W ... W StartingBitNumber
        ParseScriptCommand(4, -1);

        boolean state = false;
        int i;
        for (i = 0; i < number; i++) {
            if (GetBoolean(ParseValues[i])) state = true;
        }
        SetBoolean(ParseValues[i], state);
    }

    public static void ExecuteNOR() {
        // NOR W W StartingBitNumber
        ParseScriptCommand(4, -1);
        boolean state = !GetBoolean(ParseValues[0]) && !GetBoolean(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteNAND() {
        // NAN W W StartingBitNumber
        ParseScriptCommand(5, -1);
        boolean state = !GetBoolean(ParseValues[0]) || !GetBoolean(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteXOR() {
        // XOR W W StartingBitNumber
        ParseScriptCommand(4, -1);
        boolean state = GetBoolean(ParseValues[0]) != GetBoolean(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteCNT() {
        // CNT W W W W A A S* A* N F
        ParseScriptCommand(4,-1);
        boolean up = GetBoolean(ParseValues[0]);
        boolean up_prev = GetBoolean(ParseValues[6]);
        boolean down = GetBoolean(ParseValues[1]);
        boolean down_prev = GetBoolean(ParseValues[6] + 1);
        int control = ParseValues[9];
        int value = GetAnalog(ParseValues[7]);
        if (up && !up_prev) value++;
        if (down && !down_prev) value--;
        if (GetBoolean(ParseValues[3])) value = GetAnalog(ParseValues[4]);
        if (GetBoolean(ParseValues[2])) value = 0;
        if (ParseValues[8] != 0) {
            if ((control & 1) == 0) {           // Rollover
                if (value > ParseValues[8]) value = 0;
                if (value < 0) value = ParseValues[8];
            } else {                            // Clamp to range
                if (value > ParseValues[8]) value = ParseValues[8];
                if (value < 0) value = 0;
            }
        }
        SetAnalog(ParseValues[7], value);
        SetAnalog(ParseValues[5], value);
        SetBoolean(ParseValues[6], up);
        SetBoolean(ParseValues[6] + 1, down);
    }

    public static void ExecuteTCT() {
        // TCT W W A A A* N N F
        ParseScriptCommand(4, -1);
        ParseScriptCommand(4, -1);
        int accumulator = GetAnalog(ParseValues[4]);
        int output = GetAnalog(ParseValues[4] + 1);
        int control = ParseValues[7];
        accumulator += TimerValueChange;

        // Check timeout
        if ((accumulator >= ParseValues[6]) && (ParseValues[6] != 0)) {
            int divide = accumulator / ParseValues[6];
            output += divide;
            accumulator -= divide * ParseValues[6];
        }

        SetAnalog(ParseValues[4], accumulator);

        // Check for load and reset
        if (GetBoolean(ParseValues[1])) output = GetAnalog(ParseValues[2]);
        if (GetBoolean(ParseValues[0])) output = 0;

        // Check rollover
        if (ParseValues[5] != 0) {

            // Clamp to range
            if ((control & 1) != 0) {
                if (output > ParseValues[5]) output = ParseValues[5];
                if (output < 0) output = 0;
            }
            // Rollover
            else {
                if (output > ParseValues[5]) output = output -
                    (ParseValues[5] + 1);
                if (output < 0) output += ParseValues[5] + 1;
            }
        }

        // Update values
        SetAnalog(ParseValues[4] + 1, output);
        SetAnalog(ParseValues[3], output);
    }

    public static void ExecutePLS() {
        // PLS W S S
        ParseScriptCommand(4,-1);

        boolean pulse = GetBoolean(ParseValues[0]);

        // Check for low to high transition
        if (pulse && !GetBoolean(ParseValues[2]))
            SetBoolean(ParseValues[1], true);
        else
            SetBoolean(ParseValues[1], false);

        SetBoolean(ParseValues[2], pulse);
    }

    public static void ExecuteTOG() {
        // TOG W S S
        ParseScriptCommand(4,-1);

        boolean pulse = GetBoolean(ParseValues[0]);
        boolean state = GetBoolean(ParseValues[2] + 1);

        // Check for low to high transition
        if (pulse && !GetBoolean(ParseValues[2]))
            // Toggle state
            state = !state;

        SetBoolean(ParseValues[1], state);
        SetBoolean(ParseValues[2], pulse);
        SetBoolean(ParseValues[2] + 1, state);
    }

    public static void ExecuteDLN() {
        // DLN W S S T
        ParseScriptCommand(4, -1);

        if (!GetBoolean(ParseValues[0])) {
            SetBoolean(ParseValues[1], false);
            SetAnalog(ParseValues[2], 0);
        }
        else {
            int delay = GetAnalog(ParseValues[2]);
            delay += TimerValueChange;
            SetAnalog(ParseValues[2], delay);
            if (delay >= ParseValues[3]) SetBoolean(ParseValues[1], true);
        }
    }

    public static void ExecuteDLF() {
        // DLF W S S T
        ParseScriptCommand(4, -1);

        if (GetBoolean(ParseValues[0])) {
            SetBoolean(ParseValues[1], true);
            SetAnalog(ParseValues[2], 0);
        }
        else {
            int delay = GetAnalog(ParseValues[2]);
            delay += TimerValueChange;
            SetAnalog(ParseValues[2], delay);
            if (delay >= ParseValues[3]) SetBoolean(ParseValues[1], false);
        }
    }

    public static void ExecuteTMR() {
        // TMR W C N
        ParseScriptCommand(4,-1);

        int count = GetAnalog(ParseValues[1]);
        count += TimerValueChange;
        // Timer
        if (count >= ParseValues[2]) {
            count -= ParseValues[2];
            SetBoolean(ParseValues[0], true);
        }
        // No Timer
        else {
            SetBoolean(ParseValues[0], false);
        }

        SetAnalog(ParseValues[1], count);
    }

    public static void ExecuteSRT() {
        // SRT W W S
        ParseScriptCommand(4,-1);
        // Set flag
        if (GetBoolean(ParseValues[0])) SetBoolean(ParseValues[2], true);
        // Reset flag
        if (GetBoolean(ParseValues[1])) SetBoolean(ParseValues[2], false);
    }

    public static void ExecuteNOT() {
        // NOT W S
        ParseScriptCommand(4,-1);
        SetBoolean(ParseValues[1], !GetBoolean(ParseValues[0]));
    }

    public static void ExecuteDLC() {
        // DLC W S S
        ParseScriptCommand(4,-1);
        SetBoolean(ParseValues[1], GetBoolean(ParseValues[2]));
        SetBoolean(ParseValues[2], GetBoolean(ParseValues[0]));
    }

    public static void ExecuteSET() {
        // SET S
        ParseScriptCommand(4,-1);
        SetBoolean(ParseValues[0], true);
    }

    public static void ExecuteCLR() {
        // CLR S
        ParseScriptCommand(4,-1);
        SetBoolean(ParseValues[0], false);
    }

    public static void ExecuteINC() {
        // INC A R
        ParseScriptCommand(4,-1);
        int value = GetAnalog(ParseValues[0]);
        value = value + 1;
        SetAnalog(ParseValues[1], value);
    }

    public static void ExecuteABS() {
        // ABS A R
        ParseScriptCommand(4,-1);
        int value = GetAnalog(ParseValues[0]);
        int result = (value < 0) ? -value : value;
        SetAnalog(ParseValues[1], result);
    }

    public static void ExecuteDEC() {
        // DEC A R
        ParseScriptCommand(4,-1);
        int value = GetAnalog(ParseValues[0]);
        value = value - 1;
        SetAnalog(ParseValues[1], value);
    }

    public static void ExecuteMUX() {
        // MUX W A A R
        ParseScriptCommand(4,-1);
        if (GetBoolean(ParseValues[0]))
            SetAnalog(ParseValues[3], GetAnalog(ParseValues[2]));
        else
            SetAnalog(ParseValues[3], GetAnalog(ParseValues[1]));
    }

    public static void ExecuteADD() {
        // ADD A A R
        ParseScriptCommand(4,-1);
        int value = GetAnalog(ParseValues[0]) + GetAnalog(ParseValues[1]);
        SetAnalog(ParseValues[2], value);
    }

    public static void ExecuteSUB() {
        // SUB A A R
        ParseScriptCommand(4,-1);
        int value = GetAnalog(ParseValues[0]) - GetAnalog(ParseValues[1]);
        SetAnalog(ParseValues[2], value);
    }

    public static void ExecuteMUL() {
        // MUL A A R
        ParseScriptCommand(4,-1);
        int value = GetAnalog(ParseValues[0]) * GetAnalog(ParseValues[1]);
        SetAnalog(ParseValues[2], value);
    }

    public static void ExecuteDIV() {
        // DIV A A R
        ParseScriptCommand(4,-1);
        int divisor = GetAnalog(ParseValues[1]);
        int value = GetAnalog(ParseValues[0]);
        if (divisor == 0) value = 0;
        else value /= divisor;
        SetAnalog(ParseValues[2], value);
    }

    public static void ExecuteMOD() {
        // MOD A A R
        ParseScriptCommand(4,-1);
        int divisor = GetAnalog(ParseValues[1]);
        int value = GetAnalog(ParseValues[0]);
        if (divisor == 0) value = 0;
        else value %= divisor;
        SetAnalog(ParseValues[2], value);
    }

    public static void ExecutePOW() {
        // POW A A R
        ParseScriptCommand(4,-1);
        int a = GetAnalog(ParseValues[0]);
        int b = GetAnalog(ParseValues[1]);
        int res = 1;
        for (int n = 0; n < b; n++) {
            res *= a;
        }
        SetAnalog(ParseValues[2], res);
    }

    public static void ExecuteBND() {
        // BND A A R
        ParseScriptCommand(4, -1);
        int result = GetAnalog(ParseValues[0]) & GetAnalog(ParseValues[1]);
        SetAnalog(ParseValues[2], result);
    }

    public static void ExecuteBOR() {
        // BOR A A R
        ParseScriptCommand(4, -1);
        int result = GetAnalog(ParseValues[0]) | GetAnalog(ParseValues[1]);
        SetAnalog(ParseValues[2], result);
    }

    public static void ExecuteBXR() {
        // BXR A A R
        ParseScriptCommand(4, -1);
        int result = GetAnalog(ParseValues[0]) ^ GetAnalog(ParseValues[1]);
        SetAnalog(ParseValues[2], result);
    }

    public static void ExecuteEQU() {
        // EQU A A S
        ParseScriptCommand(4,-1);
        boolean state = GetAnalog(ParseValues[0]) == GetAnalog(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteNEQ() {
        // NEQ A A S
        ParseScriptCommand(4,-1);
        boolean state = GetAnalog(ParseValues[0]) != GetAnalog(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteLES() {
        // LES A A S
        ParseScriptCommand(4,-1);
        boolean state = GetAnalog(ParseValues[0]) < GetAnalog(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteLSQ() {
        // LSQ A A S
        ParseScriptCommand(4,-1);
        boolean state = GetAnalog(ParseValues[0]) <= GetAnalog(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteGRT() {
        // GRT A A S
        ParseScriptCommand(4,-1);
        boolean state = GetAnalog(ParseValues[0]) > GetAnalog(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteGTQ() {
        // GTQ A A S
        ParseScriptCommand(4,-1);
        boolean state = GetAnalog(ParseValues[0]) >= GetAnalog(ParseValues[1]);
        SetBoolean(ParseValues[2], state);
    }

    public static void ExecuteCST() {
        // CST X A
        ParseScriptCommand(4,-1);
        SetAnalog(ParseValues[0], ParseValues[1]);
    }

    public static void ExecuteEXE() {
        // EXE W fileName(string)
        ParseScriptCommand(4, 1);

        // Exit on low to high
        if (!GetBoolean(ParseValues[0])) return;

        // Execute file name
        NextExecuteCommand = ParseString.toString();
        exitScript = true;
    }

    public static void ExecuteCON() {
        // CON W S address(string)
        ParseScriptCommand(4,2);
        if (!GetBoolean(ParseValues[0])) {
            // Disable
            SetBoolean(ParseValues[1], false);
        }
        else {
            // Check for low to high transition
            if (GetBoolean(ParseValues[1])) return;

            SetBoolean(ParseValues[1], true);
            CAN.connectAddress = ParseString.toString();
            CAN.Close();
            CAN.Init();
        }
    }

    public static void ExecuteWAV() {
        // WAV W S fileName(string)
        ParseScriptCommand(4,2);

        if (!GetBoolean(ParseValues[0])) {
            // Disable
            SetBoolean(ParseValues[1], false);
            return;
        }

        // Check for low to high transition
        if (GetBoolean(ParseValues[1])) return;
        SetBoolean(ParseValues[1], true);

        // Play the sound; the player is released when it ends or fails to load
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(Storage.GetFilePath(
                ParseString.toString()).getPath());
            player.prepare();
            player.setOnCompletionListener(MediaPlayer::release);
            player.start();
        }
        catch (IOException e) {
            player.release();
            return;
        }
    }

    public static void ExecuteDCD() {
        // DCD A 10*n
        ParseScriptCommand(4, -1);
        int input = GetAnalog(ParseValues[0]);

        for (int index = 0; index < 10; index++) {
            SetBoolean(ParseValues[1+index], input == index);
        }
    }

    public static void ExecuteENC() {
        // ENC 10S R
        ParseScriptCommand(4,-1);
        for (int index = 0; index < 10; index++) {
            if (GetBoolean(ParseValues[index]))
                SetAnalog(ParseValues[10], index);
        }
    }

    public static void ExecuteTBT() {
        // TBT A 8S
        ParseScriptCommand(4,-1);
        int input = GetAnalog(ParseValues[0]);

        for (int index = 0; index < 8; index++) {
            SetBoolean(ParseValues[1 + index], (input & (1 << index)) != 0);
        }
    }

    public static void ExecuteTBY() {
        int result = 0;

        // TBY 8S R
        ParseScriptCommand(4,-1);
        for (int index = 0; index < 8; index++) {
            if (GetBoolean(ParseValues[index])) result |= 1 << index;
        }
        SetAnalog(ParseValues[8], result);
    }

    public static void ExecuteCLK() {
        if (calendar == null) {
            return;
        }

        // CLK H M S
        ParseScriptCommand(4,-1);
        SetAnalog(ParseValues[0], calendar.get(Calendar.HOUR_OF_DAY));
        SetAnalog(ParseValues[1], calendar.get(Calendar.MINUTE));
        SetAnalog(ParseValues[2], calendar.get(Calendar.SECOND));
    }

    public static void ExecuteCAL() {
        if (calendar == null) {
            return;
        }

        // CAL M D Y
        ParseScriptCommand(4,-1);
        SetAnalog(ParseValues[0], calendar.get(Calendar.MONTH) + 1);
        SetAnalog(ParseValues[1], calendar.get(Calendar.DAY_OF_MONTH));
        SetAnalog(ParseValues[2], calendar.get(Calendar.YEAR));
    }

    public static void ExecuteBAK() {
        Texture texture;

        // All drawing suppressed
        if (!EnableDraw) return;

        // BAK W * P fileName(string)
        ParseScriptCommand(4, 3);

        // Check page
        if (ParseValues[2] != 0 && CurrentPage != ParseValues[2]) return;

        if (!GetBoolean(ParseValues[0])) return;

        texture = GetTextureAsset(ParseString);
        if (texture == null) return;

        targetRect.setRect(0, 0, texture.mWidth, texture.mHeight);
        texture.draw(targetRect, Color.White);
        BackgroundTexture = texture;
    }

    public static void EraseBackground(Rectangle region) {
        if (BackgroundTexture != null) {
            BackgroundTexture.draw(region, region, Color.White);
        } else {
            Font.white.draw(region, BackColor);
        }
    }

    public static void ExecuteAVG() {
        // AVG A R A* N
        ParseScriptCommand(4, -1);
        int total = GetAnalog(ParseValues[2]);
        int result = total >> ParseValues[3];
        total -= result;
        total += GetAnalog(ParseValues[0]);
        SetAnalog(ParseValues[2], total);
        SetAnalog(ParseValues[1], result);
    }

    public static void ExecuteBUF() {
        // BUF W S R
        ParseScriptCommand(4,-1);
        if (GetBoolean(ParseValues[1]))
            SetBoolean(ParseValues[2], GetBoolean(ParseValues[0]));
    }

    public static void ExecuteBUA() {
        // BUA A S R
        ParseScriptCommand(4,-1);
        if (GetBoolean(ParseValues[1]))
            SetAnalog(ParseValues[2], GetAnalog(ParseValues[0]));
    }

    public static void ExecuteBitmap() {
        // All drawing suppressed
        if (!EnableDraw) return;

        // BMP W * X Y P fileName(string)
        ParseScriptCommand(4, 5);

        // Check page
        if (ParseValues[4] != 0 && CurrentPage != ParseValues[4]) return;

        if (!GetBoolean(ParseValues[0])) return;

        Texture texture = GetTextureAsset(ParseString);
        if (texture == null) return;

        targetRect.setRect(ParseValues[2], ParseValues[3],
            texture.mWidth, texture.mHeight);

        texture.draw(targetRect, Color.White);
    }

    public static void ExecuteSPR() {
        // All drawing suppressed
        if (!EnableDraw) return;

        // SPR W A A * A* X Y W H P fileName(string)
        ParseScriptCommand(4, 10);
        if (!GetBoolean(ParseValues[0])) return;

        // Check page
        if (ParseValues[9] != 0 && CurrentPage != ParseValues[9]) return;

        int xidx = GetAnalog(ParseValues[1]);
        int yidx = GetAnalog(ParseValues[2]);

        // Write PACKED (Y,X) result to Sprite AMEM
        SetAnalog(ParseValues[4], (yidx << 16) | xidx);

        int w = ParseValues[7];
        int h = ParseValues[8];
        targetRect.setRect(ParseValues[5], ParseValues[6], w, h);
        sourceRect.setRect(xidx * w, yidx * h, w, h);

        Texture texture = GetTextureAsset(ParseString);
        if (texture == null) return;
        texture.draw(targetRect, sourceRect, Color.White);
    }

    public static void ExecuteText() {
        // All drawing suppressed
        if (!EnableDraw) return;

        // TXT W S X Y P C B text(string)
        ParseScriptCommand(4, 7);

        // Check page
        if (ParseValues[4] != 0 && CurrentPage != ParseValues[4]) {
            SetBoolean(ParseValues[1], false);
            return;
        }

        if (!GetBoolean(ParseValues[0])) {
            SetBoolean(ParseValues[1], false);
            return;
        }

        SetBoolean(ParseValues[1], true);
        ForeColor.setInt16(ParseValues[5]);
        if (ParseValues[6] <= 0xFFFF)
            BackColor.setInt16(ParseValues[6]);
        else
            BackColor.setTransparent();

        Font.TextOut(ParseValues[2], ParseValues[3], ParseString,
            ForeColor, BackColor, ScriptFont);
    }

    public static void ExecuteValue() {
        // All drawing suppressed
        if (!EnableDraw) return;

        // VAL A W S A* X Y P W C F
        ParseScriptCommand(4, -1);

        if (ParseValues[6] != 0 && CurrentPage != ParseValues[6]) {
            SetBoolean(ParseValues[2], false);
            return;
        }

        if (!GetBoolean(ParseValues[1])) {
            SetBoolean(ParseValues[2], false);
            return;
        }

        int value = GetAnalog(ParseValues[0]);
        int width = Font.getCharacterWidth(ScriptFont);
        SetBoolean(ParseValues[2], true);
        SetAnalog(ParseValues[3], value);
        int precision = ParseValues[9] & 0x3C0000;
        int maxSize = ParseValues[7] / width;
        WorkString.setLength(0);

        // LEADING ZEROS
        if ((ParseValues[9] & 0x00020000) != 0) {
            WorkString.append(value);
            while (WorkString.length() < maxSize) WorkString.insert(0, '0');
        }
        // PRECISION
        else if (precision > 0) {

            // Convert to fixed format
            precision = precision >> 18;
            int multiplier = 1;
            for (int index = 0; index < precision; index++)
                multiplier *= 10;

            if (value < 0) {
                WorkString.append('-');
                value = -value;
            }

            WorkString.append(value / multiplier);
            WorkString.append('.');
            WorkString.append(String.valueOf(multiplier + value % multiplier).substring(1));
            while (WorkString.length() < maxSize) WorkString.insert(0, ' ');
        }
        // DEFAULT
        else {
            WorkString.append(value);
            while (WorkString.length() < maxSize) WorkString.insert(0, ' ');
        }

        ForeColor.setInt16(ParseValues[8]);
        if ((ParseValues[9] & 0x00010000) == 0)
            BackColor.setInt16(ParseValues[9] & 0xFFFF);
        else
            BackColor.setTransparent();

        Font.TextOut(ParseValues[4], ParseValues[5], WorkString,
            ForeColor, BackColor, ScriptFont);
    }

    public static void ExecutePage() {
        // PGE A B
        ParseScriptCommand(4, -1);

        // Get new page
        int newPage = GetAnalog(ParseValues[0]);

        // Check for page change
        if (newPage > 0 && CurrentPage != newPage) {
            BackColor.setInt16(ParseValues[1]);
            ForcePageRedraw = true;
            DisableTouch = true;
        }

        CurrentPage = newPage;
    }

    public static void ExecuteTouch() {

        // TCH S X Y P W H
        ParseScriptCommand(4, -1);

        // Check current page
        if (ParseValues[3] != 0 && CurrentPage != ParseValues[3]) {
            SetBoolean(ParseValues[0], false);
            return;
        }

        // TOUCH DETECTED AND NOT PAGE CODE
        if (ScriptTouchX >= ParseValues[1] && ScriptTouchY >= ParseValues[2] &&
            ScriptTouchX < ParseValues[1] + ParseValues[4] &&
            ScriptTouchY < ParseValues[2] + ParseValues[5] && !DisableTouch) {
            SetBoolean(ParseValues[0], true);
        } else {
            SetBoolean(ParseValues[0], false);
        }
        return;
    }

    public static void ExecuteTouchCapture() {
        boolean inside = false;

        // TCC S S X Y P W H
        ParseScriptCommand(4, -1);

        // Check current page
        if (ParseValues[4] != 0 && CurrentPage != ParseValues[4]) {
            SetBoolean(ParseValues[0], false);
            return;
        }

        // TOUCH DETECTED AND NOT PAGE CODE
        if (TouchActive && ScriptTouchX >= ParseValues[2] &&
            ScriptTouchY >= ParseValues[3] &&
            ScriptTouchX < ParseValues[2] + ParseValues[5] &&
            ScriptTouchY < ParseValues[3] + ParseValues[6] && !DisableTouch) {
            inside = true;
        }

        if (TouchNew && inside) {
            // Touch started inside, capture it
            SetBoolean(ParseValues[1], true);
            SetBoolean(ParseValues[0], false);
        } else if (GetBoolean(ParseValues[1]) && !TouchActive) {
            // Released after capture
            SetBoolean(ParseValues[0], true);
        } else {
            SetBoolean(ParseValues[0], false);
        }

        // Clear flag
        if (!inside) SetBoolean(ParseValues[1], false);
    }

    public static void ExecuteCRX(int port) {
        // CRX S A* A* A* A* A* A* A* A* L H
        // CR2 S A* A* A* A* A* A* A* A* L H
        // WRX S A* A* A* A* A* A* A* A* L H
        ParseScriptCommand(4, -1);

        int index = CreateRegisteredCanMessage(port,
            ParseValues[9], ParseValues[10]);

        // Error
        if (index == -1) return;

        // Check for message received
        if ((RegMessages[index].flags & 1) != 0) {
            SetBoolean(ParseValues[0], true);
            SetAnalog(ParseValues[1], RegMessages[index].data[0] & 0xFF);
            SetAnalog(ParseValues[2], RegMessages[index].data[1] & 0xFF);
            SetAnalog(ParseValues[3], RegMessages[index].data[2] & 0xFF);
            SetAnalog(ParseValues[4], RegMessages[index].data[3] & 0xFF);
            SetAnalog(ParseValues[5], RegMessages[index].data[4] & 0xFF);
            SetAnalog(ParseValues[6], RegMessages[index].data[5] & 0xFF);
            SetAnalog(ParseValues[7], RegMessages[index].data[6] & 0xFF);
            SetAnalog(ParseValues[8], RegMessages[index].data[7] & 0xFF);
            RegMessages[index].flags &= 0xFE;
        }
        else {
            SetBoolean(ParseValues[0], false);
        }
    }

    public static CanMessage[] RegMessages = new CanMessage[MAX_MESSAGE];
    public static int NumRegMessages;

    public static int CreateRegisteredCanMessage(int port, int ID, int mask) {
        int index;

        for (index = 0; index < NumRegMessages; index++) {
            if (RegMessages[index].ID == ID &&
                RegMessages[index].mask == mask &&
                RegMessages[index].port == port) {
                return index;
            }
        }

        // Max messages hit
        if (NumRegMessages == MAX_MESSAGE) return -1;

        RegMessages[index] = new CanMessage();

        RegMessages[index].ID = ID;
        RegMessages[index].mask = mask;
        RegMessages[index].port = port;
        NumRegMessages++;

        return index;
    }

    public static int GetRegisteredCanMessage(int port, int ID) {
        for (int index = 0; index < NumRegMessages; index++) {
            if (RegMessages[index].port == port &&
                (RegMessages[index].mask & ID) == RegMessages[index].ID) {
                return index;
            }
        }
        return -1;
    }

    public static CanMessage receiveMsg = new CanMessage();
    public static CanMessage transmitMsg = new CanMessage();

    public static void UpdateCanReceive() {
        int index;

        for (index = 0; index < 32; index++) {
            int port;
            if ((port = CAN.ReceiveMessage(receiveMsg)) == 0) return;
            CanMessage message = receiveMsg;

            // Each frame is queued as a message of its own; the next is read into a new one.
            receiveMsg = new CanMessage();
            Support.EnqueueCanMessage(port, message);

            int regIndex = GetRegisteredCanMessage(port, message.ID);

            // No match
            if(regIndex == -1) {
                return;
            }
            else {
                RegMessages[regIndex].length = message.length;
                RegMessages[regIndex].data[0] = message.data[0];
                RegMessages[regIndex].data[1] = message.data[1];
                RegMessages[regIndex].data[2] = message.data[2];
                RegMessages[regIndex].data[3] = message.data[3];
                RegMessages[regIndex].data[4] = message.data[4];
                RegMessages[regIndex].data[5] = message.data[5];
                RegMessages[regIndex].data[6] = message.data[6];
                RegMessages[regIndex].data[7] = message.data[7];
                RegMessages[regIndex].flags |= 1;
            }
        }
    }

    public static void ExecuteCTX(int port) {
        // CTX S A A A A A A A A ID
        // CT2 S A A A A A A A A ID
        // WTX S A A A A A A A A ID
        ParseScriptCommand(4, -1);

        if (!GetBoolean(ParseValues[0])) return;
        transmitMsg.ID = ParseValues[9];
        transmitMsg.length = 8;

        transmitMsg.data[0] = (byte) GetAnalog(ParseValues[1]);
        transmitMsg.data[1] = (byte) GetAnalog(ParseValues[2]);
        transmitMsg.data[2] = (byte) GetAnalog(ParseValues[3]);
        transmitMsg.data[3] = (byte) GetAnalog(ParseValues[4]);
        transmitMsg.data[4] = (byte) GetAnalog(ParseValues[5]);
        transmitMsg.data[5] = (byte) GetAnalog(ParseValues[6]);
        transmitMsg.data[6] = (byte) GetAnalog(ParseValues[7]);
        transmitMsg.data[7] = (byte) GetAnalog(ParseValues[8]);

        CAN.SendMessage(port, transmitMsg);
    }

    public static void ParseScriptCommand(int start, int stringFlag) {
        int index;
        int ch;
        int value = 0;
        boolean digit = false;
        boolean negate = false;
        boolean stringMode = false;

        ParseCount = 0;
        ParseString.setLength(0);

        for (index = start; index < MAX_COMMAND; index++) {
            ch = ScriptCommand[index];

            // Parse string
            if (stringMode) {
                if (ch == 0) return;
                ParseString.append((char) ch);
                continue;
            }

            // Check for negative sign
            if (ch == '-') {
                negate = true;
                continue;
            }

            // Add the number
            if (ch >= '0' && ch <= '9') {
                ch -= '0';
                value = value * 10 + ch;
                digit = true;
                continue;
            }

            // Check for illegal ch
            if (!digit && ch == 0) return;
            if (negate) value = -value;

            // Store mode
            ParseValues[ParseCount++] = value;
            if (ParseCount == stringFlag) stringMode = true;

            // When max parse is hit or hit the end of the string return
            if (ParseCount >= MAX_PARSE || ch == 0) return;

            // Reset values
            digit = false;
            value = 0;
            negate = false;
        }
    }

    public static void ParseScriptCommandMulti(int start, int stringFlag) {
        int index;
        int ch;
        int value = 0;
        boolean digit = false;
        boolean negate = false;
        boolean stringMode = false;
        boolean stringMode2 = false;

        ParseCount = 0;
        ParseString.setLength(0);
        ParseString2.setLength(0);

        for (index = start; index < MAX_COMMAND; index++) {
            ch = ScriptCommand[index];

            // Parse string 2
            if (stringMode2) {
                if (ch == 0) return;
                ParseString2.append((char) ch);
                continue;
            }

            // Parse string 1
            if (stringMode) {
                if (ch == ' ') {
                    stringMode2 = true;
                } else {
                    if (ch == 0) return;
                    ParseString.append((char) ch);
                }
                continue;
            }
            // Check for negative sign
            if (ch == '-') {
                negate = true;
                continue;
            }

            // Add the number
            if (ch >= '0' && ch <= '9') {
                ch -= '0';
                value = value * 10 + ch;
                digit = true;
                continue;
            }

            // Check for illegal ch
            if (!digit && ch == 0) return;
            if (negate) value = -value;

            // Store mode
            ParseValues[ParseCount++] = value;
            if (ParseCount == stringFlag) stringMode = true;

            // When max parse is hit or hit the end of the string return
            if (ParseCount >= MAX_PARSE || ch == 0) return;

            // Reset values
            digit = false;
            value = 0;
            negate = false;
        }
    }

    private static final int MAX_MEMORY = 256;
    private static int[] MemoryStorage = new int[MAX_MEMORY];

    public static void InitMemory() {
        boolean errorFlag = false;
        // Create MEMORY.DAT file on read failure
        File filePath = Storage.GetFilePath("MEMORY.DAT");

        RandomAccessFile randomFile;

        try (RandomAccessFile memoryFile = new RandomAccessFile(filePath, "r")) {
            for (int index = 0; index < MAX_MEMORY; index++) {
                MemoryStorage[index] = memoryFile.readInt();
            }
        } catch (IOException e) {
            Log.v(TAG, "Unable to open MEMORY.DAT, creating new file...");
            errorFlag = true;
        }

        if (!errorFlag) return;

        // CLEAR MEMORY BUFFER
        for (int index = 0; index < MAX_MEMORY; index++)
            MemoryStorage[index] = 0;

        // CLEAR MEMORY FILE
        try {
            randomFile = new RandomAccessFile(filePath, "rw");
            for (int index = 0; index < MAX_MEMORY; index++)
                randomFile.writeInt(0);
            randomFile.close();
        } catch (IOException e) {
            Log.v(TAG, "Unable to create MEMORY.DAT!");
            return;
        }
    }

    public static void ExecuteMEM() {
        int currentValue;

        // MEM A W R S N
        ParseScriptCommand(4, -1);

        // Update trigger
        boolean currentTrigger = GetBoolean(ParseValues[1]);
        boolean oldTrigger = GetBoolean(ParseValues[3]);

        // Check for low to high transition
        if (currentTrigger && !oldTrigger) {

            // Get the value
            int value = GetAnalog(ParseValues[0]);

            // Save to memory
            MemoryStorage[ParseValues[4]] = value;

            File filePath = Storage.GetFilePath("MEMORY.DAT");

            try {
                // Save to memory file
                RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");
                randomFile.seek(ParseValues[4] * 4);
                randomFile.writeInt(value);
                randomFile.close();
            } catch (IOException e) {
                Log.v(TAG, "Unable to update MEMORY.DAT file!");
            }
        }

        // Get value from memory
        currentValue = MemoryStorage[ParseValues[4]];

        // Set current value
        SetAnalog(ParseValues[2], currentValue);

        // Update trigger
        SetBoolean(ParseValues[3], currentTrigger);
    }

    public static void ExecuteMMX() {
        int address;
        int currentValue;

        // MMX A W A R S
        ParseScriptCommand(4, -1);

        // Update trigger
        boolean currentTrigger = GetBoolean(ParseValues[1]);
        boolean oldTrigger = GetBoolean(ParseValues[4]);

        // Get the address
        address = GetAnalog(ParseValues[2]);

        // Check for low to high transition
        if (currentTrigger && !oldTrigger) {
            // Get the value
            int value = GetAnalog(ParseValues[0]);

            // Save to memory
            MemoryStorage[address] = value;

            File filePath = Storage.GetFilePath("MEMORY.DAT");

            try {
                // Save to memory file
                RandomAccessFile randomFile = new RandomAccessFile(filePath, "rw");
                randomFile.seek(address * 4);
                randomFile.writeInt(value);
                randomFile.close();
            } catch (IOException e) {
                Log.v(TAG, "Unable to update MEMORY.DAT file!");
            }
        }

        // Get value from memory
        currentValue = MemoryStorage[address];

        // Set current value
        SetAnalog(ParseValues[3], currentValue);

        // Update trigger
        SetBoolean(ParseValues[4], currentTrigger);
    }

    public static int lastRecordedDay = -1;

    public static void ExecuteREC() {
        PrintWriter writer;

        // REC A W S name(string)
        ParseScriptCommand(4, 3);

        // Update trigger
        boolean currentTrigger = GetBoolean(ParseValues[1]);
        boolean oldTrigger = GetBoolean(ParseValues[2]);

        // Check for low to high transition
        if (currentTrigger && !oldTrigger) {
            int value = GetAnalog(ParseValues[0]);

            Calendar calendar = new GregorianCalendar();
            File filePath = Storage.GetFilePath("RECORD.CSV");

            try {
                // Write values to file
                writer = new PrintWriter(
                    new BufferedWriter(new FileWriter(filePath, true)));

                int day = calendar.get(Calendar.DAY_OF_MONTH);
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);
                int second = calendar.get(Calendar.SECOND);

                // Write the header if new day
                if (day != lastRecordedDay) {
                    lastRecordedDay = day;
                    writer.println(String.format("Date,%d:%02d:%02d,%d-%d-%d",
                        hour, minute, second,
                        calendar.get(Calendar.MONTH) + 1,
                        day,
                        calendar.get(Calendar.YEAR)));
                }

                writer.println(String.format("%s,%d:%02d:%02d,%d",
                    ParseString, hour, minute, second, value));

                writer.close();
            } catch (IOException e) {
                Log.v(TAG, "Unable to append to RECORD.CSV!");
            }
        }

        // Update trigger
        SetBoolean(ParseValues[2], currentTrigger);
    }

    public static void ExecuteTBL() {

        // TBL A R L fileName(string)
        BufferedReader buffer = null;
        ParseScriptCommand(4, 3);
        int input = GetAnalog(ParseValues[0]);

        // Read only the first pass or if the input changes
        if (!FirstPass)
            if (GetAnalog(ParseValues[2]) == input) return;

        String line;
        Scanner scanner;

        int previousX = -1;
        int previousY = -1;
        int currentX;
        int currentY = input;
        boolean flag = true;
        boolean failed = false;
        int result = -1;

        File filePath = Storage.GetFilePath(ParseString.toString());
        try {
            buffer = new BufferedReader(new FileReader(filePath));
            for(;;) {
                line = buffer.readLine();
                if (line == null) {
                    // Past the end of the table, use the last entry
                    result = currentY;
                    break;
                }
                scanner = new Scanner(line);
                scanner.useDelimiter(",");
                currentX = scanner.nextInt();
                currentY = scanner.nextInt();
                scanner.close();
                if (input > currentX) {
                    flag = false;
                    previousX = currentX;
                    previousY = currentY;
                    continue;
                }
                if (flag) result = currentY;
                else
                    result = previousY +
                        (input - previousX) *
                        (currentY - previousY) / (currentX - previousX);
                break;
            }
        } catch (IOException | NoSuchElementException e) {
            failed = true;
            result = input;
        }

        // Close file
        if (buffer != null) {
            try {
                buffer.close();
            } catch (IOException exception) {
                failed = true;
            }
        }

        if (failed) {
            Log.v(TAG, String.format("Unable to open table file %s", ParseString));
        }

        SetAnalog(ParseValues[1], result);
        SetAnalog(ParseValues[2], input);
    }

    public static void ExecuteERS() {
        FileOutputStream writer;

        // ERS W L fileName(string)
        ParseScriptCommand(4, 2);

        // Update trigger
        boolean currentTrigger = GetBoolean(ParseValues[0]);
        boolean oldTrigger = GetBoolean(ParseValues[1]);

        // Check for low to high transition
        if (currentTrigger && !oldTrigger) {

            File filePath = Storage.GetFilePath(ParseString.toString());
            try {
                writer = new FileOutputStream(filePath);
                writer.close();
            } catch (IOException e) {
                Log.v(TAG, String.format("Unable to erase file %s.",
                    ParseString));
            }

            // Update trigger
            SetBoolean(ParseValues[1], currentTrigger);
            return;
        }

        // Update trigger
        SetBoolean(ParseValues[1], currentTrigger);
    }

    public static void ExecuteBTI() {
        // BTI B0 B1 B2 B3 R
        ParseScriptCommand(4, -1);

        // Pack result
        int result = GetAnalog(ParseValues[0]);
        result = result & 0xFF;
        result |= (GetAnalog(ParseValues[1]) & 0xFF) << 8;
        result |= (GetAnalog(ParseValues[2]) & 0xFF) << 16;
        result |= (GetAnalog(ParseValues[3]) & 0xFF) << 24;

        SetAnalog(ParseValues[4], result);
    }

    public static void ExecuteITB() {
        // ITB A B0 B1 B2 B3
        ParseScriptCommand(4, -1);

        // Unpack
        int value = GetAnalog(ParseValues[0]);
        SetAnalog(ParseValues[1], value & 0x000000FF);
        SetAnalog(ParseValues[2], (value & 0x0000FF00) >> 8);
        SetAnalog(ParseValues[3], (value & 0x00FF0000) >> 16);
        SetAnalog(ParseValues[4], (value & 0xFF000000) >>> 24);
    }

    public static void ExecuteWFM() {
        // WFM W A A A A L fileName(string) format(string)
        ParseScriptCommandMulti(4, 6);

        // Update trigger
        boolean currentTrigger = GetBoolean(ParseValues[0]);
        boolean oldTrigger = GetBoolean(ParseValues[5]);

        // Check for low to high transition
        if (currentTrigger && !oldTrigger) {
            File filePath = Storage.GetFilePath(ParseString.toString());

            try {
                // Write values to file
                PrintWriter writer = new PrintWriter(
                    new BufferedWriter(new FileWriter(filePath, true)));

                int value1 = GetAnalog(ParseValues[1]);
                int value2 = GetAnalog(ParseValues[2]);
                int value3 = GetAnalog(ParseValues[3]);
                int value4 = GetAnalog(ParseValues[4]);

                ConvertSlashSymbols(ParseString2);
                writer.print(String.format(ParseString2.toString(),
                    value1, value2, value3, value4));

                writer.close();
            } catch (IOException e) {
                Log.v(TAG, String.format("Unable to append %s", ParseString));
            }

            // Update trigger
            SetBoolean(ParseValues[5], currentTrigger);

            return;
        }

        // Update trigger
        SetBoolean(ParseValues[5], currentTrigger);
    }

    public static void ExecuteWRT() {
        PrintWriter writer;

        // WRT W L fileName(string) string
        ParseScriptCommandMulti(4, 2);

        // Update trigger
        boolean currentTrigger = GetBoolean(ParseValues[0]);
        boolean oldTrigger = GetBoolean(ParseValues[1]);

        // Check for low to high transition
        if (currentTrigger && !oldTrigger) {
            File filePath = Storage.GetFilePath(ParseString.toString());

            try {
                // Write values to file
                writer = new PrintWriter(
                    new BufferedWriter(new FileWriter(filePath, true)));

                ConvertSlashSymbols(ParseString2);
                writer.print(ParseString2.toString());

                writer.close();
            } catch (IOException e) {
                Log.v(TAG, String.format("Unable to append %s", ParseString));
            }

            // Update trigger
            SetBoolean(ParseValues[1], currentTrigger);
            return;
        }

        // Update trigger
        SetBoolean(ParseValues[1], currentTrigger);
    }

    public static void ConvertSlashSymbols(StringBuilder sb) {
        int index;

        for (index = 0; index < sb.length() - 1; index++) {
            if (sb.charAt(index) == '\\') {

                switch (sb.charAt(index + 1)) {
                    case 'a':
                        sb.setCharAt(index, '\u0007');
                        break;
                    case 'b':
                        sb.setCharAt(index, '\b');
                        break;
                    case 'f':
                        sb.setCharAt(index, '\f');
                        break;
                    case 'n':
                        sb.setCharAt(index, '\n');
                        break;
                    case 'r':
                        sb.setCharAt(index, '\r');
                        break;
                    case 't':
                        sb.setCharAt(index, '\t');
                        break;
                    case 'v':
                        sb.setCharAt(index, '\u000B');
                        break;
                    case '\\':
                        sb.setCharAt(index, '\\');
                        break;
                    default:
                        // Invalid code
                        continue;
                }

                // Remove the code
                sb.deleteCharAt(index + 1);
            }
        }
    }

    public static void ExecuteCLE() {

        // CLE W S X Y P W H
        ParseScriptCommand(4, -1);

        // All drawing suppressed
        if (!EnableDraw) return;

        ParseScriptCommand(4, -1);

        // Check page
        if (ParseValues[4] != 0 && CurrentPage != ParseValues[4]) {
            SetBoolean(ParseValues[1], false);
            return;
        }

        if (!GetBoolean(ParseValues[0])) {
            SetBoolean(ParseValues[1], false);
            return;
        }

        SetBoolean(ParseValues[1], true);

        targetRect.setRect(ParseValues[2], ParseValues[3],
            ParseValues[5], ParseValues[6]);
        EraseBackground(targetRect);
    }

    public static void ExecuteCNC() {
        // CNC S n*(A I) R n*(A C)
        ParseScriptCommand(4, -1);

        boolean changeFound = GetBoolean(ParseValues[0]);
        for (int index = 0; index < 8; index++) {
            if (GetAnalog(ParseValues[1 + index]) !=
                GetAnalog(ParseValues[10 + index])) {
                changeFound = true;
            }
        }
        if (changeFound) {
            for (int index = 0; index < 8; index++) {
                SetAnalog(ParseValues[10 + index],
                    GetAnalog(ParseValues[1 + index]));
            }
        }
        SetBoolean(ParseValues[9], changeFound);
    }

    public static void ExecuteNDL() {
        int center;
        int value;
        int needleX;
        int needleY;

        // All drawing suppressed
        if (!EnableDraw) return;

        // NDL A W S A* X Y P W H C B
        ParseScriptCommand(4, -1);

        // Check page
        if (ParseValues[6] != 0 && CurrentPage != ParseValues[6]) {
            SetBoolean(ParseValues[2], false);
            return;
        }

        // Check enable
        if (!GetBoolean(ParseValues[1])) {
            SetBoolean(ParseValues[2], false);
            return;
        }

        value = GetAnalog(ParseValues[0]) & 0x000000FF;

        SetBoolean(ParseValues[2], true);
        SetAnalog(ParseValues[3], value);
        ForeColor.setInt16(ParseValues[9]);
        if ((ParseValues[10] & 0x00010000) == 0)
            BackColor.setInt16(ParseValues[10] & 0xFFFF);
        else
            BackColor.setTransparent();

        // Update the needle position
        center = ParseValues[7] / 2;
        needleX = (center * 0) / 256;
        int xcenter = ParseValues[4] + center;
        needleX = xcenter + needleX;
        center = ParseValues[8] / 2;
        needleY = (center * 0) / 256;
        int ycenter = ParseValues[5] + center;
        needleY = ycenter + needleY;
        int previousX = GetAnalog(ParseValues[3] + 1);
        int previousY = GetAnalog(ParseValues[3] + 2);
        if (previousX != 0 || previousY != 0) {
            int xmin = xcenter - 1;
            int ymin = ycenter - 1;
            int xmax = xcenter + 1;
            int ymax = ycenter + 1;
            if (previousX < xmin) xmin = previousX;
            if (previousY < ymin) ymin = previousY;
            if (previousX > xmax) xmax = previousX;
            if (previousY > ymax) ymax = previousY;
            targetRect.setRect(xmin, ymin,
                xmax - xmin + 1, ymax - ymin + 1);
            EraseBackground(targetRect);
        }

        // Save the needle position
        SetAnalog(ParseValues[3] + 1, needleX);
        SetAnalog(ParseValues[3] + 2, needleY);
    }

    public static void ExecutePRG() {
        int width, height;
        Texture texture;

        // All drawing suppressed
        if (!EnableDraw) return;

        // PRG A W * * X Y P W H N F fileName(string)
        ParseScriptCommand(4, 11);

        // Check page
        if (ParseValues[6] != 0 && CurrentPage != ParseValues[6]) {
            return;
        }

        // Check enable
        if (!GetBoolean(ParseValues[1])) {
            return;
        }

        int value = GetAnalog(ParseValues[0]);

        if (ParseValues[9] == 0)
            ParseValues[9] = 1;
        if (value < 0) value = 0;
        if (value > ParseValues[9]) value = ParseValues[9];
        width = ParseValues[7];
        height = ParseValues[8];

        texture = GetTextureAsset(ParseString);
        if (texture == null) return;

        // Vertical fill
        if ((ParseValues[10] & 1) != 0) {
            int start = ((ParseValues[9] - value) * height) / ParseValues[9];
            // First segment
            if (start > 0) {
                targetRect.setRect(
                    ParseValues[4], ParseValues[5], width, start);
                sourceRect.setRect(width, 0, width, start);
                texture.draw(targetRect, sourceRect, Color.White);
            }
            // Second segment
            if (start < height) {
                targetRect.setRect(
                    ParseValues[4], ParseValues[5] + start,
                    width, height - start);
                sourceRect.setRect(0, start, width, height - start);
                texture.draw(targetRect, sourceRect, Color.White);
            }
        }
        // Horizontal fill
        else {
            int start = (value * width) / ParseValues[9];
            // First segment
            if (start > 0) {
                targetRect.setRect(
                    ParseValues[4], ParseValues[5],
                    start, height);
                sourceRect.setRect(0, 0, start, height);
                texture.draw(targetRect, sourceRect, Color.White);
            }
            // Second segment
            if (start < width) {

                targetRect.setRect(
                    ParseValues[4] + start, ParseValues[5],
                    width - start, height);
                sourceRect.setRect(start, height, width - start, height);
                texture.draw(targetRect, sourceRect, Color.White);
            }
        }
    }

    public static void ExecuteFNT() {
        // FNT A
        ParseScriptCommand(4,-1);
        ScriptFont = ParseValues[0];
    }

    public static void ExecuteVER() {
        // A B
        ParseScriptCommand(4,-1);

        SetAnalog(ParseValues[0], VERSION_MAJOR);
        SetAnalog(ParseValues[1], VERSION_MINOR);
    }

    public static void ExecuteNFY() {
        // W S text
        ParseScriptCommand(4, 2);

        // Disable
        if (!GetBoolean(ParseValues[0])) {
            SetBoolean(ParseValues[1], false);
            return;
        }
        // Low to high transition
        if (GetBoolean(ParseValues[1])) return;
    }

    public static void ExecuteIOS() {
        // W S
        ParseScriptCommand(4, -1);

        SetBoolean(ParseValues[0], false);
        SetBoolean(ParseValues[1], false);
    }

    public static void ExecuteGPS() {
        // W H M S H*.M*.S*.S*.S* H*.M*.S*.S*.S*
        ParseScriptCommand(4, -1);

        boolean changed = gpsTracker.locationChanged;
        gpsTracker.locationChanged = false;
        float latitude = gpsTracker.getLatitude();
        float longitude = gpsTracker.getLongitude();
        float value;

        // Latitude
        int hours = (int) latitude;
        SetAnalog(ParseValues[1], hours);
        value = Math.abs(latitude - hours) * 60.0f;
        int minutes = (int) value;
        SetAnalog(ParseValues[2], minutes);
        value = (value - minutes) * 60.0f;
        int seconds = (int) value;
        SetAnalog(ParseValues[3], seconds);
        SetAnalog(ParseValues[4], (int) (100.0f * (value - seconds)));

        // Longitude
        hours = (int) longitude;
        SetAnalog(ParseValues[5], hours);
        value = Math.abs(longitude - hours) * 60.0f;
        minutes = (int) value;
        SetAnalog(ParseValues[6], minutes);
        value = (value - minutes) * 60.0f;
        seconds = (int) value;
        SetAnalog(ParseValues[7], seconds);
        SetAnalog(ParseValues[8], (int) (100.0f * (value - seconds)));

        // LOCATION CHANGED
        SetBoolean(ParseValues[0], changed);
    }

    public static void ExecuteGP2() {
        // W F* F*
        ParseScriptCommand(4, -1);

        boolean changed = gpsTracker.locationChanged;
        gpsTracker.locationChanged = false;
        float latitude = gpsTracker.getLatitude();
        float longitude = gpsTracker.getLongitude();

        SetAnalog(ParseValues[1], (int) (1e6f * latitude));
        SetAnalog(ParseValues[2], (int) (1e6f * longitude));

        // LOCATION CHANGED
        SetBoolean(ParseValues[0], changed);
    }

    public static void ExecuteACC() {
        // X Y Z
        ParseScriptCommand(4, -1);

        int x = (int) (accelerometer.sensorX * 101.97162f);
        int y = (int) (accelerometer.sensorY * 101.97162f);
        int z = (int) (accelerometer.sensorZ * 101.97162f);

        SetAnalog(ParseValues[0], x);
        SetAnalog(ParseValues[1], y);
        SetAnalog(ParseValues[2], z);
    }

    public static void ExecuteADC() {
    }

    public static void ExecuteBRG() {
    }

    public static void ExecuteBUT() {
    }

    public static void ExecuteCER() {
    }

    public static void ExecuteTMP() {
    }

    public static void ExecuteVID() {
    }

    public static void ExecuteVIN() {
    }
}
