/*
 * Generates the ORMLite table config file by running main at build time, outside the app.
 */
package lorridor.dancing.hzshupin.download.dao;

import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.IOException;
import java.sql.SQLException;

public class DldDatabaseConfigUtil extends OrmLiteConfigUtil {
	
	public static void main(String[] args) throws SQLException, IOException {
        writeConfigFile("ormlite_config.txt");
    }
}
