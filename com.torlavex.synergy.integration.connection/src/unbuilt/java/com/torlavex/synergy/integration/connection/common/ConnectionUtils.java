package com.torlavex.synergy.integration.connection.common;

import com.torlavex.integration.wswb.core.CMSRegisteredConnectionNew;
import com.torlavex.synergy.integration.connection.ConnectionPlugin;
import com.torlavex.synergy.integration.connection.cmsessions.CCMDCObjectNoSession;
import com.torlavex.synergy.integration.util.Factories;
import com.torlavex.synergy.integration.util.common.CmsException;
import com.torlavex.synergy.integration.util.common.Message;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Reflection and class loading helpers for talking to a Synergy installation.
 */
public class ConnectionUtils {

	private static ConnectionUtils instance;

	/**
	 * Returns a single instance of this class.
	 * 
	 * @return The single instance of this class.
	 */
	public static synchronized ConnectionUtils getInstance() {
		// The method is synchronized, so concurrent first calls still create only one instance.
		if (instance == null) {
			instance = new ConnectionUtils();
		}
		return instance;
	}

	/**
	 * Translates one of the possible possible cause descriptions into a valid
	 * {@link CmsException} object
	 * 
	 * @param cause
	 * @param loader
	 *            The classloader with access to the various Synergy objects.
	 * @return The exception with as much detail as possible.
	 */
	private CmsException getCmsException(Throwable cause, ClassLoader loader) {
		// Returns null on any reflective failure, and callers then fall back to a CmsException
		// built from the cause's own message. The error API classes are resolved through the given
		// loader because the cause was created by it.
		try {
			CmsException cms;

			// Attempt to marshall as much exception data as possible.
			if (cause instanceof ClassCastException) {

				// The stack trace serves as both synopsis and details.
				ClassCastException ex = (ClassCastException) cause;
				Writer sw = new StringWriter();
				PrintWriter writer = new PrintWriter(sw);
				ex.printStackTrace(writer);
				String stack = sw.toString();
				// A ClassCastException carries no Synergy error data, so the severity is left
				// empty and the stack trace is used for both synopsis and details.
				cms = new CmsException(stack, "", stack, cause); //$NON-NLS-1$

			} else {
				Object[] noParams = new Object[0];
				// Passing the Object[] itself binds to the varargs overload as the whole argument
				// array, so getTopError and getErrorStackAsString are looked up with no
				// parameters.
				Object error = callMethodByReflection(cause, loader, "getTopError", //$NON-NLS-1$
						noParams);
				String stack = (String) callMethodByReflection(cause, loader,
						"getErrorStackAsString", noParams); //$NON-NLS-1$
				String synopsis;
				String severityStr;

				Class<?> errorDbFactoryClass = Class.forName(
						"com.torlavex.cm.errorapi.ErrorDatabaseFactory", true, //$NON-NLS-1$
						loader);

				Class<?> ccmErrorClass = Class.forName(
						"com.torlavex.cm.errorapi.CcmError", true, loader); //$NON-NLS-1$
				Class<?> errorDatabaseClass = Class.forName(
						"com.torlavex.cm.errorapi.ErrorDatabase", true, //$NON-NLS-1$
						loader);
				Method m = errorDbFactoryClass.getDeclaredMethod(
						"getProductionErrorDB"); //$NON-NLS-1$
				// getProductionErrorDB is static, so the target object passed to invoke is
				// ignored.
				Object errordb = m.invoke(errorDbFactoryClass, noParams);
				m = errorDatabaseClass.getDeclaredMethod(
						"getRecommendation", ccmErrorClass); //$NON-NLS-1$
				// The recommendation starts on a new line within the synopsis.
				synopsis = "\n" + (String) m.invoke(errordb, error); //$NON-NLS-1$

				m = errorDatabaseClass.getDeclaredMethod("getSeverity", //$NON-NLS-1$
						ccmErrorClass);

				Object severity = m.invoke(errordb, error);
				// The severity is accepted either as a String or as an Integer, and both are
				// stored as text.
				if (severity instanceof String) {
					severityStr = (String) severity;
				} else {
					severityStr = Integer.toString(((Integer) severity)
							.intValue());
				}

				cms = new CmsException(synopsis, severityStr, stack, cause);
			}

			return cms;
		} catch (NoSuchMethodException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} catch (IllegalAccessException e) {
			return null;
		} catch (InvocationTargetException e) {
			return null;
		} catch (CmsException e) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Creates a class loader for a given connectionName, based on their
	 * Synergy installation.
	 * 
	 * @param connectionName
	 *            The name of the connection
	 * @return The ClassLoader
	 * @throws CmsException
	 */
	public URLClassLoader getClassLoader(String connectionName)
			throws CmsException {
		// ConnectionName is always converted to upper case.
		connectionName = connectionName.toUpperCase();

		// The connection map is keyed by upper case names, so lookups of "abc" and "ABC" both find
		// the "ABC" entry.
		CMSRegisteredConnectionNew connection = ConnectionPlugin
				.getDefault().getConnectionMap().get(connectionName);

		if (connection == null) {
			String message = ConnectionPlugin
					.getResourceString("Connection.InvalidConnection"); //$NON-NLS-1$

			ConnectionPlugin.traceMessage("configureClassLoader(): " + message, //$NON-NLS-1$
					this.getClass().getName());
			throw new CmsException(message);
		}

		String synergyinstallpath = connection.synergyInstallPath;

		IPath synergyccmjavapath = new Path(synergyinstallpath);
		synergyccmjavapath = synergyccmjavapath.append("lib"); //$NON-NLS-1$
		synergyccmjavapath = synergyccmjavapath.append("ccmjava.jar"); //$NON-NLS-1$

		IPath synergyccmetcpath = new Path(synergyinstallpath);
		synergyccmetcpath = synergyccmetcpath.append("etc"); //$NON-NLS-1$

		File etcPath = new File(synergyccmetcpath.toString());

		File ccmjavajar = new File(synergyccmjavapath.toString());

		IPath smashpath = new Path(synergyinstallpath);
		smashpath = smashpath.append("smash"); //$NON-NLS-1$ 
		IPath groovypath = smashpath;
		groovypath = groovypath.append("groovy-1.7.0.jar"); //$NON-NLS-1$
		File groovyjar = new File(groovypath.toString());

		IPath asmpath = smashpath;
		asmpath = asmpath.append("asm-3.2.jar"); //$NON-NLS-1$
		File asmjar = new File(asmpath.toString());

		IPath antlrpath = smashpath;
		antlrpath = antlrpath.append("antlr-2.7.7.jar"); //$NON-NLS-1$
		File antlrjar = new File(antlrpath.toString());

		IPath libjposixpath = new Path(synergyinstallpath);
		libjposixpath = libjposixpath.append("lib"); //$NON-NLS-1$
		libjposixpath = libjposixpath.append("libjposix.so"); //$NON-NLS-1$
		File libjposix = new File(libjposixpath.toString());

		// ccmjava.jar and the etc directory are required. The smash jars are added only when
		// present, and a missing one is not an error.
		if (!ccmjavajar.exists()) {
			String msg = "Invalid Synergy path " //$NON-NLS-1$
					+ synergyccmjavapath.toString()
					+ ". Please modify your connection information to correct this."; //$NON-NLS-1$
			// 30 is the level passed through to the plugin log.
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException(msg);
		}

		if (!etcPath.exists()) {
			String msg = "Invalid Synergy path " //$NON-NLS-1$
					+ synergyccmetcpath.toString()
					+ ". Please modify your connection information to correct this."; //$NON-NLS-1$
			ConnectionPlugin.logMessage(msg, this.getClass().getName(), Message.ERROR);
			ConnectionPlugin.traceMessage(msg, this.getClass().getName());
			throw new CmsException(msg);
		}

		try {
			List<URL> urls = Factories.arrayList();

			// The etc directory exists at this point, so its URI ends in a slash and
			// URLClassLoader searches it as a directory rather than as a jar. It comes before
			// ccmjava.jar in the search order.
			urls.add((etcPath.toURI().toURL()));
			urls.add(ccmjavajar.toURI().toURL());

			// Optional libraries from the smash directory
			if (groovyjar.exists()) {
				urls.add(groovyjar.toURI().toURL());
			}
			if (asmjar.exists()) {
				urls.add(asmjar.toURI().toURL());
			}
			if (antlrjar.exists()) {
				urls.add(antlrjar.toURI().toURL());
			}

			// If the libjposix library exists, then we need to configure the
			// java.library.path property. The JVM reads that property only at start-up, so the
			// loader below also finds the library in the lib directory itself.
			if (libjposix.exists()) {
				String libpath = System.getProperty("java.library.path"); //$NON-NLS-1$
				IPath libpathPath = new Path(synergyinstallpath);
				libpathPath = libpathPath.append("lib"); //$NON-NLS-1$

				if ((libpath == null) || libpath.isEmpty()) {
					libpath = libpathPath.toOSString();
				} else {
					// The Synergy lib directory is appended only when that text is not already in
					// the path. This keeps repeated calls from adding it again.
					if (!libpath.contains(libpathPath.toOSString())) {
						libpath += System.getProperty("path.separator") //$NON-NLS-1$
								+ libpathPath.toOSString();
					}
				}

				// This changes a JVM-wide system property, so the change is visible to every
				// connection and thread.
				System.setProperty("java.library.path", libpath); //$NON-NLS-1$
			}

			// The current context class loader is used as parent so that
			// error objects can be marshalled without ClassCastExceptions.
			ClassLoader eclipse = Thread.currentThread()
					.getContextClassLoader();

			URL[] urlArray = new URL[urls.size()];
			// Each call returns a new loader. Classes from two loaders built for the same
			// connection are distinct types.
			return new URLClassLoader(
					urls.toArray(urlArray), eclipse) {
				@Override
				protected String findLibrary(String libname) {
					File lib = new File(libjposix.getParentFile(), System.mapLibraryName(libname));
					return lib.exists() ? lib.getAbsolutePath() : super.findLibrary(libname);
				}
			};
		} catch (MalformedURLException e) {
			ConnectionPlugin.traceMessage(
					"Unable to configure custom class loader", this.getClass() //$NON-NLS-1$
							.getName());
			throw new CmsException("Unable to configure custom class loader"); //$NON-NLS-1$
		}
	}

	/**
	 * Calls a method defined on a super class of the calling object.
	 * 
	 * @param target
	 *            The class on which the method will be executed.
	 * @param methodNameToCall
	 *            The name of the method to call.
	 * @param paramTypes
	 *            An array of the class types of arguments to be passed to the
	 *            called method.
	 * @param superClass
	 *            The SuperClass on which the method will be executed.
	 * @param loader
	 * @param params
	 *            The variable number of parameters for passing into the method.
	 * @return The result of the method call, if any.
	 * @throws CmsException
	 * @throws NoSuchMethodException
	 */
	@SuppressWarnings("unchecked")
	private Object callMethodOnSuperClassByReflection(Object target,
			String methodNameToCall, Class<?>[] paramTypes, Class superClass,
			ClassLoader loader, Object... params) throws CmsException,
			NoSuchMethodException {
		try {
			// getDeclaredMethod sees only methods declared on this exact class, so the
			// NoSuchMethodException handler walks one level up per call until Object's superclass,
			// which is null.
			Method methodToCall = superClass.getDeclaredMethod(
					methodNameToCall, paramTypes);
			return methodToCall.invoke(target, params);

		} catch (IllegalArgumentException ex) {
			throw new CmsException("Illegal arguments for method " //$NON-NLS-1$
					+ methodNameToCall, ex);

		} catch (IllegalAccessException ex) {
			throw new CmsException("Illegal Access", ex); //$NON-NLS-1$

		} catch (InvocationTargetException ex) {
			Throwable t = ex.getCause();
			t.printStackTrace();
			// A CmsException thrown by the target method is passed on unchanged rather than
			// wrapped again.
			if (t instanceof CmsException) {
				throw ((CmsException) t);
			}

			CmsException retval = null;
			// Without a loader the error API classes cannot be resolved, so only the generic
			// wrapper is produced.
			if (loader != null) {
				retval = getCmsException(t, loader);
			}

			if (retval == null) {
				// Used when getCmsException could not extract Synergy error details and returned
				// null.
				throw new CmsException(t.getLocalizedMessage(), t);
			} else {
				throw retval;
			}
		} catch (SecurityException ex) {
			throw new CmsException("Security Exception", ex); //$NON-NLS-1$

		} catch (NoSuchMethodException ex) {
			// Check the superclass if there isn't one then we simply rethrow
			// the existing exception.
			Class theSuper = superClass.getSuperclass();
			if (theSuper != null) {
				try {
					return callMethodOnSuperClassByReflection(target,
							methodNameToCall, paramTypes, theSuper, loader,
							params);
				} catch (CmsException e) {
					// Swallow this one.
					// We want final throw to indicate base class with exception
				}
			} else {
				// At the top of the hierarchy the NoSuchMethodException is rethrown so the level
				// below can tell "not found" apart from other failures.
				throw ex;
			}
			throw new CmsException(methodNameToCall
					+ " is not available for class " //$NON-NLS-1$
					+ target.getClass().getName(), ex);
		}
	}

	/**
	 * Calls a method based on an array of parameters rather than a set of
	 * objects passed in as a variable number of arguments.
	 * 
	 * @param target
	 *            The class on which the method will be executed.
	 * @param loader
	 * @param methodNameToCall
	 *            The name of the method to call.
	 * @param paramTypes
	 *            An array of the class types of arguments to be passed to the
	 *            called method.
	 * @param params
	 *            The variable number of parameters for passing into the method.
	 * @return The result of the method call, if any.
	 * @throws CmsException
	 */
	@SuppressWarnings({ "unchecked" })
	public Object callMethodByReflection(Object target, ClassLoader loader,
			String methodNameToCall, Class<?>[] paramTypes, Object... params)
			throws CmsException {
		Class<?> c = target.getClass();
		try {
			// Get all the interfaces implemented by this class.
			Class[] interfaces = c.getInterfaces();

			// Iterate through them to try to find the method.
			for (Class<?> thisInterface : interfaces) {
				try {
					Method methodToCall = thisInterface.getDeclaredMethod(
							methodNameToCall, paramTypes);
					return methodToCall.invoke(target, params);
				} catch (InvocationTargetException e) {
					// The method was found and ran, so its failure is reported below and it is not
					// invoked again.
					throw e;
				} catch (Exception e) {
					// Not found or not callable on this interface; we'll move to the next one
				}
			}

			Method methodToCall = c.getDeclaredMethod(methodNameToCall,
					paramTypes);
			return methodToCall.invoke(target, params);

		} catch (IllegalArgumentException ex) {
			throw new CmsException("Illegal arguments for method " //$NON-NLS-1$
					+ methodNameToCall, ex);

		} catch (IllegalAccessException ex) {
			throw new CmsException("Illegal Access", ex); //$NON-NLS-1$

		} catch (InvocationTargetException ex) {
			Throwable t = ex.getCause();
			// A CmsException thrown by the invoked method is passed on unchanged.
			if (t instanceof CmsException) {
				throw ((CmsException) t);
			}

			CmsException retval = null;
			if (loader != null) {
				retval = getCmsException(t, loader);
			}

			if (retval == null) {
				throw new CmsException(t.getLocalizedMessage(), t);
			} else {
				throw retval;
			}
		} catch (SecurityException ex) {
			throw new CmsException("Security Exception", ex); //$NON-NLS-1$

		} catch (NoSuchMethodException ex) {
			// Check the superclass; if the method is not found there either,
			// report it as unavailable.
			Class<?> superClass = c.getSuperclass();
			if (superClass != null) {
				try {
					// The superclass search starts one level above the runtime class, because the
					// runtime class itself was already tried just above.
					return callMethodOnSuperClassByReflection(target,
							methodNameToCall, paramTypes, superClass, loader,
							params);
				} catch (NoSuchMethodException e) {
					// Swallow this one.
					// We want final throw to indicate base class with exception
				}
			}
			// Reached when no class in the hierarchy declares the method.
			throw new CmsException(methodNameToCall
					+ " is not available for class " //$NON-NLS-1$
					+ target.getClass().getName(), ex);
		}

	}

	/**
	 * Calls a method with the given name and a variable number of arguments.
	 * 
	 * @param target
	 *            The class on which to call the method.
	 * @param loader
	 * @param methodNameToCall
	 *            The name of the method to call.
	 * @param params
	 *            The variable number of parameters for passing into the method.
	 * @return The result of the method call, if any.
	 * @throws CmsException
	 */
	public Object callMethodByReflection(Object target, ClassLoader loader,
			String methodNameToCall, Object... params) throws CmsException {
		Class<?>[] paramTypes = new Class<?>[params.length];
		for (int i = 0; i < params.length; i++) {
			if (params[i] == null) {
				throw new CmsException(
						"Null parameter detected attemptng to call method " //$NON-NLS-1$
								+ methodNameToCall + " on object " //$NON-NLS-1$
								+ target.getClass().getName());
			}
			// Parameter types come from the runtime classes of the arguments, so lookup needs an
			// exact declared match. For example, passing an Integer finds only a method declared
			// with an Integer parameter, not one taking int, Number or Object. A null argument has
			// no class, which is why it is rejected above.
			paramTypes[i] = params[i].getClass();
		}
		return callMethodByReflection(target, loader, methodNameToCall,
				paramTypes, params);
	}

	/**
	 * Constructs a {@link Object} via reflection.
	 * 
	 * @param className
	 *            The class name of the {@link Object} to be created.
	 * @param loader
	 *            The {@link ClassLoader}
	 * @param paramTypes
	 *            The types of the parameters to pass to the constructor for the
	 *            {@link Object} being created. This includes any necessary
	 *            casting.
	 * @param params
	 *            The parameters to pass to the constructor to create the
	 *            {@link Object}.
	 * @return The constructed object.
	 * @throws CmsException
	 */
	public Object constructObjectByReflection(String className,
			ClassLoader loader, Class<?>[] paramTypes, Object... params)
			throws CmsException {
		try {
			// The class is initialized as it loads, so any static initializer runs here inside the
			// Synergy loader.
			Class<?> c = Class.forName(className, true, loader);

			// getConstructor finds public constructors only.
			Constructor<?> cons = c.getConstructor(paramTypes);
			return cons.newInstance(params);
		} catch (ClassNotFoundException e) {
			throw new CmsException("Class not found " + className, e); //$NON-NLS-1$
		} catch (SecurityException e) {
			throw new CmsException("Security exception", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new CmsException(
					"Failed to find appropriate constructor for class " //$NON-NLS-1$
							+ className, e);
		} catch (IllegalArgumentException e) {
			throw new CmsException(
					"Illegal argument exception for constructor for class " //$NON-NLS-1$
							+ className, e);
		} catch (InstantiationException e) {
			throw new CmsException("Failed to instantiate class " + className, //$NON-NLS-1$
					e);
		} catch (IllegalAccessException e) {
			throw new CmsException("Illegal access", e); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof CmsException) {
				throw ((CmsException) t);
			}

			CmsException retval = null;
			if (loader != null) {
				retval = getCmsException(t, loader);
			}

			if (retval == null) {
				throw new CmsException(t.getLocalizedMessage(), t);
			} else {
				throw retval;
			}
		} catch (java.lang.UnsupportedClassVersionError e) {
			ConnectionPlugin
					.traceMessage(
							"JRE Incompatible with this version of Synergy" //$NON-NLS-1$
									+ e.getMessage(), this.getClass().getName());
			throw new CmsException(
					"JRE Incompatible with this version of Synergy"); //$NON-NLS-1$
		}
	}

	/**
	 * Constructs a {@link Object} via reflection.
	 * 
	 * @param className
	 *            The class name of the {@link Object} to be created.
	 * @param loader
	 *            The {@link ClassLoader}
	 * @param params
	 *            The parameters to pass to the constructor to create the
	 *            {@link Object}.
	 * @return The constructed object.
	 * @throws CmsException
	 */
	public Object constructObjectByReflection(String className,
			ClassLoader loader, Object... params) throws CmsException {
		Class<?>[] paramTypes = new Class<?>[params.length];
		for (int i = 0; i < params.length; i++) {
			// Types are taken from the runtime classes, so only a public constructor declared with
			// exactly these classes is found. A null element fails with NullPointerException here,
			// before any lookup.
			paramTypes[i] = params[i].getClass();
		}
		return constructObjectByReflection(className, loader, paramTypes,
				params);
	}

	/**
	 * Calls a method with the arguments using an array of types and parameters,
	 * the parameter types must be calculated if they are not provided
	 * separately.
	 * 
	 * @param className
	 *            The class of the static method to call.
	 * @param loader
	 *            The {@link ClassLoader}
	 * @param methodName
	 *            The method name.
	 * @param paramTypes
	 *            The parameter types.
	 * @param params
	 *            The arguments.
	 * @return The result of the method call, if any.
	 * @throws CmsException
	 */
	public Object callStaticMethodByReflection(String className,
			ClassLoader loader, String methodName, Class<?>[] paramTypes,
			Object... params) throws CmsException {
		try {
			// Loading initializes the class, so static initializers run before the method is
			// found.
			Class<?> c = Class.forName(className, true, loader);

			// Only static methods declared on this class itself are found, not inherited ones.
			Method m = c.getDeclaredMethod(methodName, paramTypes);
			// For a static method the target argument is ignored.
			return m.invoke(c, params);
		} catch (ClassNotFoundException e) {
			throw new CmsException("Class not found " + className, e); //$NON-NLS-1$
		} catch (SecurityException e) {
			throw new CmsException("Security exception", e); //$NON-NLS-1$
		} catch (NoSuchMethodException e) {
			throw new CmsException(
					"Failed to find appropriate method for class " + className, //$NON-NLS-1$
					e);
		} catch (IllegalArgumentException e) {
			throw new CmsException(
					"Illegal argument exception for method for class " //$NON-NLS-1$
							+ className, e);
		}

		catch (IllegalAccessException e) {
			throw new CmsException("Illegal access", e); //$NON-NLS-1$
		} catch (InvocationTargetException e) {
			Throwable t = e.getCause();
			if (t instanceof CmsException) {
				throw ((CmsException) t);
			} else {
				CmsException retval = null;
				if (loader != null) {
					retval = getCmsException(t, loader);
				}

				if (retval == null) {
					throw new CmsException(t.getLocalizedMessage(), t);
				} else {
					throw retval;
				}
			}
		} catch (java.lang.UnsupportedClassVersionError e) {
			ConnectionPlugin
					.traceMessage(
							"JRE Incompatible with this version of Synergy" //$NON-NLS-1$
									+ e.getMessage(), this.getClass().getName());
			throw new CmsException(
					"JRE Incompatible with this version of Synergy"); //$NON-NLS-1$
		}

	}

	/**
	 * Calls a method with the arguments using an array of types and parameters.
	 * 
	 * @param className
	 *            The class of the static method to call.
	 * @param loader
	 *            The {@link ClassLoader}
	 * @param methodName
	 *            The method name.
	 * @param params
	 *            The arguments.
	 * @return The result of the method call, if any.
	 * @throws CmsException
	 */
	public Object callStaticMethodByReflection(String className,
			ClassLoader loader, String methodName, Object... params)
			throws CmsException {
		Class<?>[] paramTypes = new Class<?>[params.length];
		for (int i = 0; i < params.length; i++) {
			// Types are taken from the runtime classes, so a static method with primitive,
			// interface or supertype parameters is not found. A null element fails with
			// NullPointerException.
			paramTypes[i] = params[i].getClass();
		}
		return callStaticMethodByReflection(className, loader, methodName,
				paramTypes, params);
	}

	/**
	 * Method used to check compatibility with a particular version of Synergy
	 * 
	 * @param synergypath
	 *            The path to the Synergy location.
	 * @return 0 if compatible, 2 if no ccmjava.jar was found, -1 otherwise.
	 */
	public int checkCompatibility(IPath synergypath) {
		// Check that we have a ccmjava already installed at the provided path
		IPath synergyccmjavapath = synergypath.append("lib"); //$NON-NLS-1$
		synergyccmjavapath = synergyccmjavapath.append("ccmjava.jar"); //$NON-NLS-1$

		File synergyfile = new File(synergyccmjavapath.toString());
		// This is checked before any Synergy class is loaded, so a missing jar returns 2 without
		// ever touching the API.
		if (!synergyfile.exists()) {
			return 2;
		}

		try {
			CCMDCObjectNoSession apiNoSession = CCMDCObjectNoSession
					.getInstance(synergypath.toOSString());
			String release = apiNoSession.getSynergyRelease();

			// An unknown release is treated as compatible; otherwise only
			// 7.1 and 7.2 are supported.
			if (release == null || release.startsWith("7.1") || release.startsWith("7.1a") //$NON-NLS-1$ //$NON-NLS-2$
					|| release.startsWith("7.2")) { //$NON-NLS-1$
				return 0;
			}
		} catch (CmsException e) {
			// Any failure to load the API or read the release counts as incompatible.
			return -1;
		}

		// Reached when a release string is known but matches none of the supported prefixes.
		return -1;
	}

}
