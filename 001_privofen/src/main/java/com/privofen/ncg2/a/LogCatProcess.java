/*
 * Runs logcat in dump mode on a background thread and hands each output line to the subclass's
 * onLogLine, but only if the subclass's canRun allows it. Filters from addFilter are appended to
 * the logcat command when the thread builds it, so they count only if added before then. Where
 * reflection can find it, the spawned process's pid is stored in the "NCG2SDK" preferences, so the
 * next run can kill a logcat left from before. stop destroys the process, interrupts and joins the
 * thread, and resets the stored pid.
 */
package com.privofen.ncg2.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;

public abstract class LogCatProcess implements Runnable
{
	private Thread thread = null;
	/**
	 * Cleared by stop on the caller's thread while run's loop reads it on the worker thread.
	 */
	private volatile boolean running = false;
	private ArrayList<String> logcatFilters = new ArrayList<String>();
	private Process logcatProc; 
	
	protected Context ctx;
	
	
	/**
	 * 해당 객체를 초기화 합니다.
	 */
	public boolean initialize(Context context)
	{
		ctx = context;
		// Filters added before initialize are discarded here.
		logcatFilters.clear();
		return true;
	}
	
	public void addFilter(final String filter)
	{
		logcatFilters.add(filter);
	}
	
	public boolean start()
	{
		// A second start while already running does nothing and still reports success.
		if(running) return true;
		
		running = true;
		thread = new Thread(this);
		thread.start();

		return true;
	}
	
	public void stop()
	{
		Log.d("NCG_Agent", "stopWatchLogcatDataThread() Called.");
		running = false;
	
		// Destroying the process and clearing running let the loop end at its next check; join
		// waits at most 3 seconds, and the thread reference is dropped even if the thread is still
		// alive.
		if (logcatProc != null)
		{
			logcatProc.destroy();
		}
		
		if(thread != null)
		{
			thread.interrupt();
			this.running = false;
			
			try
			{
				thread.join(3000);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			thread = null;
		}
		
		if (ctx != null)
		{
			// Resets the stored pid to -1 so the next run kills nothing.
			clearPreviousPid(ctx);
		}
	}
	
	public void clearLogcatBuffer()
	{
		// Clears the device log buffer and waits for that logcat to exit; any failure is only
		// printed.
		String[] cmd = {"logcat", "-c"};
		Process proc;
		try {
			proc = Runtime.getRuntime().exec(cmd);
			proc.waitFor();
			proc.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * logcat 의 한줄을 읽어 처리한다.
	 * 
	 * @param line
	 */
	public abstract void onLogLine(String line);
	
	public abstract boolean canRun();

	@Override
	public void run()
	{
		logDebug("[logcatProcess] run() ++ ");

		// When canRun refuses, the thread resets its state and exits without spawning logcat.
		if(!canRun())
		{
			running = false;
			thread = null;
			return;
		}
		
		// Kills any logcat whose pid an earlier run stored and stop never cleared, before a new
		// one is spawned.
		killPreviousProcess();
		logcatProc = null;

		try
		{
			ArrayList<String> cmdlist = new ArrayList<String>();
			
			cmdlist.add("logcat");
			// With -d, logcat dumps the current buffer and exits, so readLine soon returns null,
			// and the loop then idles in 100 ms sleeps until stop clears running.
			cmdlist.add("-d");
			cmdlist.addAll(logcatFilters);
			
			String cmd[] = cmdlist.toArray(new String[0]);
			logcatProc = Runtime.getRuntime().exec(cmd);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			running = false;
			thread = null;
			return;
		}
		
		try
		{
			// A failed pid lookup is only printed; the process keeps running and its output is
			// still read.
			savePid();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		InputStream in = logcatProc.getInputStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		
		while (running)
		{
			try
			{
				Thread.sleep(1);
			} 
			catch (InterruptedException e)
			{
			}
		
			String line = null;
			try
			{
				line = reader.readLine();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				break;
			}
			
			if(line == null)
			{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
				}
				
				continue;
			}

			this.onLogLine(line);
			
		} // while
		
		try
		{
			reader.close();
			in.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
				
		// Also reached when readLine throws, which leaves the loop through break.
		running = false;
	}
	
	public void release()
	{
		stop();
	}
	
	public static void clearPreviousPid(Context context)
	{
		logDebug("[clearPreviousLogCatProcessID] ++");
		
		SharedPreferences.Editor ed = context.getSharedPreferences("NCG2SDK", Context.MODE_PRIVATE).edit();
		ed.putInt("LogCatPID", -1);
		ed.commit();

		logDebug("[clearPreviousLogCatProcessID] --");
	}
	
	private void killPreviousProcess()
	{
		logDebug("[killPreviousLogCatProcess] ++");
		
		SharedPreferences pref = ctx.getSharedPreferences("NCG2SDK", Context.MODE_PRIVATE);
		 
		int logcatPid = pref.getInt("LogCatPID", -1);
		logDebug("[killPreviousLogCatProcess] : PID [" + logcatPid + "]");
		// Only a positive pid is killed; the -1 default and the cleared value are skipped.
		if (logcatPid > 0)
		{
			android.os.Process.killProcess(logcatPid);
		}
		
		logDebug("[killPreviousLogCatProcess] --");
	}
	
	private void savePid() throws IllegalArgumentException, IllegalAccessException, SecurityException, NoSuchFieldException
	{
		int pid = -1;

		String classname = logcatProc.getClass().getName();
			
		// Reflection is attempted only for that Process implementation class; otherwise pid stays
		// -1 and -1 is stored. The field "pid" is tried before "id", and the first one found wins.
		if ( android.os.Process.supportsProcesses()	&& classname.equals("java.lang.ProcessManager$ProcessImpl") )
		{
			ArrayList<String> strlist = new ArrayList<String>();
			strlist.add("pid");
			strlist.add("id");
			
			Field f;
			
			for (int i = 0; i < strlist.size(); ++i)
			{
				try
				{
					f = logcatProc.getClass().getDeclaredField(strlist.get(i));
					f.setAccessible(true);
					
					pid = f.getInt(logcatProc);
					break;
				} 
				catch(NoSuchFieldException e)
				{
					// try the next field name
				}
			}
			
		} 
		
		SharedPreferences pref = ctx.getSharedPreferences("NCG2SDK", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("LogCatPID", pid);
		ed.commit();
	}


	/**
	 * Shared by all instances and on by default; it gates only this class's own debug messages.
	 */
	private static boolean isLoggingEnabled = true; 
	
	public static void enableLogging()
	{
		isLoggingEnabled = true;
	}
	
	public static void disableLogging()
	{
		isLoggingEnabled = false;
	}
	
	private static void logDebug(final String message)
	{
		if (isLoggingEnabled)
		{
			Log.d("LogCatProcess", message);
		}
	}
}
