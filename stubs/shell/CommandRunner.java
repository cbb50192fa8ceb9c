package shell;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the root shell library the app uses. It runs each job's commands with "sh -c" in
 * "/" as this user, the way the app's root shell would, so relative paths such as
 * "./data/local/..." resolve from the root folder. Callbacks for a shell and for submitted jobs
 * arrive on the main thread; a CallbackList hears each output line on the thread reading it.
 */
public class CommandRunner {

    public static final int FLAG_REDIRECT_STDERR = 8;

    public static boolean enableVerboseLogging;
    private static Builder defaultBuilder = Builder.create();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void setDefaultBuilder(Builder builder) {
        defaultBuilder = builder;
    }

    /** Hands the shell to the callback on the main thread. */
    public static void getShell(GetShellCallback callback) {
        CommandRunner shell = new CommandRunner();
        mainHandler.post(() -> callback.onShell(shell));
    }

    public static Job cmd(String... commands) {
        return new Job(String.join("\n", commands));
    }

    public interface GetShellCallback {
        void onShell(CommandRunner shell);
    }

    public interface ResultCallback {
        void onResult(Result result);
    }

    public static class Builder {
        int flags;

        public static Builder create() {
            return new Builder();
        }

        public Builder setFlags(int flags) {
            this.flags = flags;
            return this;
        }

        /** The timeout for getting a root shell; a plain shell needs none. */
        public Builder setTimeout(long seconds) {
            return this;
        }
    }

    /** A list that hands each added element to onAddElement. */
    public abstract static class CallbackList<E> extends AbstractList<E> {
        private final List<E> elements = new ArrayList<>();

        public abstract void onAddElement(E e);

        @Override
        public boolean add(E e) {
            elements.add(e);
            onAddElement(e);
            return true;
        }

        @Override
        public E get(int index) {
            return elements.get(index);
        }

        @Override
        public int size() {
            return elements.size();
        }
    }

    public static class Result {
        private final List<String> out;

        Result(List<String> out) {
            this.out = out;
        }

        public List<String> getOut() {
            return out;
        }
    }

    public static class Job {
        private final String command;
        private List<String> out = new ArrayList<>();

        Job(String command) {
            this.command = command;
        }

        /** Output lines are added to this list as they are read. */
        public Job to(List<String> out) {
            this.out = out;
            return this;
        }

        /** Runs the commands and waits for them to end. */
        public Result exec() {
            try {
                ProcessBuilder builder = new ProcessBuilder("sh", "-c", command).directory(new File("/"));
                if ((defaultBuilder.flags & FLAG_REDIRECT_STDERR) != 0) builder.redirectErrorStream(true);
                else builder.redirectError(ProcessBuilder.Redirect.INHERIT);
                Process process = builder.start();
                process.getOutputStream().close();
                BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                for (String line; (line = reader.readLine()) != null; ) {
                    out.add(line);
                }
                process.waitFor();
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
            return new Result(out);
        }

        /** Runs the commands on a background thread. */
        public void submit() {
            new Thread(this::exec).start();
        }

        /** Runs the commands on a background thread and hands the result to the main thread. */
        public void submit(ResultCallback callback) {
            new Thread(() -> {
                Result result = exec();
                mainHandler.post(() -> callback.onResult(result));
            }).start();
        }
    }
}
