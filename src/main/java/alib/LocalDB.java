/*
 * Holds at most one open SQLiteDatabase: open closes the previous one and opens or creates the
 * file, queryCsv renders a query as CSV that CsvTable.New can parse, and execSql runs statements
 * that return nothing.
 */
package alib;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * An SQLite database file. Android's SQLite has no encryption, so the key is not applied.
 */
public class LocalDB {
	SQLiteDatabase db;

	public boolean open(String path, String key){
		try{
			// close() runs first, so after a failure db stays null.
			close();
			new File(path).getParentFile().mkdirs();
			db = SQLiteDatabase.openOrCreateDatabase(path, null);
			return true;
		} catch(Throwable e){
			Patch.trace("LocalDB.open:%s", e.toString());
			return false;
		}
	}

	//查询结果为CSV, 首行为列名
	public String queryCsv(String sql){
		StringBuilder sb = new StringBuilder();
		try(Cursor c = db.rawQuery(sql, null)){
			appendRow(sb, c.getColumnNames());
			String[] row = new String[c.getColumnCount()];
			while(c.moveToNext()){
				for(int ii=0; ii<row.length; ii++){
					row[ii] = c.getString(ii);
				}
				appendRow(sb, row);
			}
		}
		return sb.toString();
	}

	private static void appendRow(StringBuilder sb, String[] row){
		for(int ii=0; ii<row.length; ii++){
			String v = (row[ii] == null) ? "" : row[ii];
			// Values holding a comma, quote, CR or LF are quoted with inner quotes doubled, e.g.
			// a"b becomes "a""b"; SQL NULL becomes an empty field.
			if(v.matches("(?s).*[,\"\r\n].*")){
				v = "\"" + v.replace("\"", "\"\"") + "\"";
			}
			sb.append(ii > 0 ? "," : "").append(v);
		}
		sb.append("\n");
	}

	public void execSql(String sql){
		db.execSQL(sql);
	}

	public void close(){
		if(db != null){
			db.close();
			db = null;
		}
	}
}
