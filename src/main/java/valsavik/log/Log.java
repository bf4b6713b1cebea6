/*
 * Static logging facade that prints every message to standard output through a single shared
 * TempLogger. A category prefix is stored per thread, but neither that prefix nor the category
 * passed to getLogger changes which logger is returned or what is printed.
 */
package valsavik.log;

public class Log {

	private static final ThreadLocal categoryPrefix=new ThreadLocal();
	private static final TempLogger tempLogger=new TempLogger();
	
	private static TempLogger _getDefaultLogger() {	
		String category=(String)categoryPrefix.get();
		if(category==null)
			category="ROOT";
		
		
		return tempLogger;
	}
	
	public static void debug(Object msg) {
		_getDefaultLogger().debug(msg);
	}

	public static void info(Object msg) {
		_getDefaultLogger().info(msg);
	}
	
	public static void error(Object msg) {
		_getDefaultLogger().error(msg);
	}
	
	public static TempLogger getLogger(String category) {
		String prefix=(String)categoryPrefix.get();
		if(prefix==null)
			prefix="ROOT";

		String componentCategory=prefix+"."+category;
		
		return tempLogger;
	}
	
	public static void setCategoryPrefix(String categoryPrefix) {
		Log.categoryPrefix.set(categoryPrefix);
	}
	
	/**
	 * info, error and debug all print the message the same way, so the output does not show the
	 * level.
	 */
	public static class TempLogger {
		public void info(Object msg) {
			System.out.println(msg);
		}
		public void error(Object msg) {
			System.out.println(msg);
		}
		public void debug(Object msg) {
			System.out.println(msg);
		}		
	}
}
