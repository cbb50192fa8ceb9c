/*
 * Shows a splash screen while two tasks start at once. A shell is requested from CommandRunner,
 * and its callback opens MenuActivity. Meanwhile a background thread copies a bundled asset into
 * the app's external files folder and marks it executable. Nothing orders the two tasks, so the
 * menu can open before the copy is done.
 */
package com.talridex.trashdigger;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import shell.CommandRunner;

public class SplashActivity extends AppCompatActivity {

    /**
     * Guards openMenu so the menu is started and the splash finished only once, even if the
     * callback fires again.
     */
    boolean launched = false;

    // global settings for CommandRunner, applied once when the class loads
    static {
        CommandRunner.enableVerboseLogging = false;
        CommandRunner.setDefaultBuilder(CommandRunner.Builder.create().setFlags(CommandRunner.FLAG_REDIRECT_STDERR).setTimeout(10L));
    }

    private void openMenu(CommandRunner shell) {
        if(!launched) {
            launched = true;
            Intent intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
            finish();
        }
    }


    void copyAssetExecutable(){
        InputStream myInput;
        try {
            // The asset and its copy share the name MenuActivity.appFolderName; the copy is
            // written to getExternalFilesDir(null).
            myInput = this.getAssets().open(MenuActivity.appFolderName);
            String path = this.getExternalFilesDir(null).getAbsolutePath() + "/" + MenuActivity.appFolderName;
            OutputStream myOutput = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each chunk is up to 1024
            // bytes.
            while ((length = myInput.read(buffer)) >= 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
            myInput.close();
            myOutput.close();

            File file = new File(path);
            // Sets the owner's execute bit through Java first, then asks su to chmod 755; the
            // process started by exec is not waited on.
            file.setExecutable(true);

            Runtime.getRuntime().exec(new String[]{"su", "-c", "chmod 755 "+path});

        } catch (IOException e) {
            // An IOException is printed and otherwise ignored, so the splash still proceeds.
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Records this screen's simple class name, SplashActivity, in shared state.
        ApplicationClass.currentScreen = getClass().getSimpleName();
        getSupportActionBar().hide();

        // The callback runs once a shell is obtained and opens the menu.
        CommandRunner.getShell(shell -> openMenu(shell));

        new Thread(new Runnable() {
            @Override
            public void run() {
                copyAssetExecutable();
            }
        }).start();

    }
}
