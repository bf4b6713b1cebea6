/*
 * Manages a Java keystore and signs jar files by running the JDK keytool and jarsigner executables
 * as child processes. The keystore path is read from the cs_option table, with a fallback to
 * .keystore in the user's home. Both commands use the alias tomcat and the instance's store and
 * key passwords. changeManifest writes a copy of a jar whose *-Implementation-URL manifest values
 * point at the requesting host; it can be run before signJar.
 */
package valsavik.web;

import valsavik.db.DBUtils;
import valsavik.lang.CSString;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

public class SignBean
{
    /**
     * Stays true only when no keystore option is stored and the home-directory file is used.
     */
    public boolean defaultKs = true;
    public File    keystore;
    public String  ksPwd     = "changeit";
    public String  keyPwd    = "changeit";

    public SignBean(Connection cnn)
    {
        // A blank or missing option value trims to an empty string, which selects the default
        // keystore.
        String altKeystore = CSString.trim(DBUtils.getSingleValue(cnn,
                "select opt_value from cs_option where opt_name='keystore'", 1));
        if (altKeystore.length() == 0)
            keystore = new File(System.getProperty("user.home"), ".keystore");
        else
        {
            keystore = new File(altKeystore);
            defaultKs = false;
        }
    }

    public int genKey(String dname, ServletContext application)
            throws Exception
    {
        String fs = System.getProperty("file.separator");
        // Creates an RSA key pair under alias tomcat in the chosen keystore, and dname supplies
        // the certificate subject.
        String[] cmd =
        { System.getProperty("java.home") + fs + "bin" + fs + "keytool",
                "-genkey", "-keyalg", "RSA", "-keystore", keystore.getPath(), "-alias", "tomcat",
                "-storepass", ksPwd, "-keypass", keyPwd, "-dname", dname, };
        return _exec(cmd, application, " >>KeyTool");
    }

    /**
     * Runs the command, writes paired stdout and stderr lines to the servlet log with the prefix,
     * and returns the process exit code from waitFor.
     */
    public int _exec(String[] cmd, ServletContext application, String logPrefix)
            throws Exception
    {
        Process p = Runtime.getRuntime().exec(cmd);
        BufferedReader brOut = new BufferedReader(new InputStreamReader(p
                .getInputStream()));
        BufferedReader brErr = new BufferedReader(new InputStreamReader(p
                .getErrorStream()));
        String lineOut, lineErr;

        while (((lineOut = brOut.readLine()) != null)
                && ((lineErr = brErr.readLine()) != null))
        {
            if (lineOut != null)
                application.log(logPrefix + " out: " + lineOut);
            if (lineErr != null)
                application.log(logPrefix + " err: " + lineErr);
        }
        return p.waitFor();
    }

    public int signJar(File jarFile, ServletContext application)
            throws Exception
    {
        String fs = System.getProperty("file.separator");

        // Signs the jar in place with the tomcat key from the same keystore and passwords used by
        // genKey.
        String[] cmd =
        { System.getProperty("java.home") + fs + "bin" + fs + "jarsigner", "-keystore",
                keystore.getPath(), "-storepass", ksPwd, "-keypass", keyPwd,
                jarFile.getPath(), "tomcat" };

        return _exec(cmd, application, " >> JarSigner");
    }

    public void changeManifest(File src, File dest, HttpServletRequest req)
            throws Exception
    {
        JarFile in = new JarFile(src);
        // Works on a clone, so the manifest read from the source jar is left unchanged.
        Manifest mf = (Manifest) in.getManifest().clone();

        Attributes attr = mf.getMainAttributes();
        Iterator it = attr.keySet().iterator();
        while (it.hasNext())
        {
            String s = it.next().toString();

            if (s.endsWith("-Implementation-URL"))
            {
                String urlTempl = attr.getValue(s);
                // Replaces {0} with the request's server name, adding the port only when it is not
                // 80; port 8080 gives host:8080.
                String url = CSString
                        .replace(
                                urlTempl,
                                "{0}",
                                req.getServerName()
                                        + ((req.getServerPort() == 80) ? ""
                                                : (":"
                                                        + req.getServerPort())));
                attr.putValue(s, url);
            }
        }

        JarOutputStream jos = new JarOutputStream(new FileOutputStream(dest),
                mf);
        Enumeration en = in.entries();
        while (en.hasMoreElements())
        {
            JarEntry je = (JarEntry) en.nextElement();
            // The original manifest entry is skipped because the JarOutputStream constructor has
            // already written the edited one.
            if (je.getName().equalsIgnoreCase("META-INF/MANIFEST.MF"))
                continue;

            InputStream is = in.getInputStream(je);
            jos.putNextEntry(new JarEntry(je.getName()));
            copy(is, jos);
        }
        jos.close();
        in.close();
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, leaves both streams open for the caller,
     * and only prints any exception.
     */
    public static void copy(InputStream src, OutputStream dest)
    {
        try
        {
            byte buf[] = new byte[1024];
            int len;
            while ((len = src.read(buf)) > -1)
                dest.write(buf, 0, len);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
