/*
 * Runs standalone to write ORMLite's table configuration file, ormlite_config.txt, from the
 * project's annotated classes.
 */
package lorridor.dancing.hzshupin.downloader.dao;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DldDatabaseConfigUtil extends OrmLiteConfigUtil {
	
	public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile("ormlite_config.txt");
    }
}
