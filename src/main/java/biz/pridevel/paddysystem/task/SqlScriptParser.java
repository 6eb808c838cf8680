/*
 * Joins the lines of an SQL script into one string, drops lines that start with "--", and turns
 * lines starting with GO-- or go-- into ";" statement separators.
 */
package biz.pridevel.paddysystem.task;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;

public class SqlScriptParser {

    private static final String TAG = SqlScriptParser.class.getSimpleName();

	/*
     * Joins the script lines, dropping comment lines and turning GO-- markers into statement separators
	 */
    public static String parseScript(String sqlScript) throws IOException {
        StringBuilder out = new StringBuilder();

        new StringBuilder(TAG).append(" : parseFile() method");

        BufferedReader br = null;
        try {
            br = new BufferedReader(new StringReader(sqlScript));

            String str;
            while ((str = br.readLine()) != null) {

                // Each trimmed line gets one trailing space as a separator, so "SELECT 1", "--
                // note", "GO--" become "SELECT 1 ; ".
                str = str.trim() + " ";

                // Removing comment line
                if (!str.startsWith("--")) {

                    if (str.startsWith("GO--")) {
                        // replace swaps every occurrence of the marker in the line; mixed case
                        // such as "Go--" is not matched and is kept as text.
                        str = str.replace("GO--", ";");
                    }

                    if (str.startsWith("go--")) {
                        str = str.replace("go--", ";");
                    }

                    out.append(str);

                }

            }

        } // try
        catch (Exception ex) {

            Log.getStackTraceString(ex);

        } // catch (Exception ex)
        finally {

            br.close();

        }

        return out.toString();

    }

}
