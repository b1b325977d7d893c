/*
 * Parses CSV in one pass with a single in-quotes flag, gathering characters into the current field
 * and row. Each line end, and the end of input, hands the row to addRow. The first non-blank row
 * becomes head and later rows go to rows, which get and find address by column name.
 */
package alib;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * CSV text with a header row; quoted fields may hold commas, doubled quotes and new lines.
 */
public class CsvTable {
	public String[]            head = new String[0];
	public ArrayList<String[]> rows = new ArrayList<String[]>();

	public static CsvTable New(String csv){
		CsvTable          t     = new CsvTable();
		ArrayList<String> row   = new ArrayList<String>();
		StringBuilder     field = new StringBuilder();
		boolean           quote = false;
		for(int i=0; i<csv.length(); i++){
			char c = csv.charAt(i);
			if(quote){
				// Inside quotes a doubled quote yields one quote character: x""y reads as x"y.
				if(c == '"' && i+1 < csv.length() && csv.charAt(i+1) == '"'){
					field.append(c);
					i++;
				} else if(c == '"'){
					quote = false;
				} else{
					field.append(c);
				}
			} else if(c == '"'){
				quote = true;
			} else if(c == ','){
				row.add(field.toString());
				field.setLength(0);
			} else if(c == '\n' || c == '\r'){
				// CRLF counts as one line end; a lone CR or LF also ends the row.
				if(c == '\r' && i+1 < csv.length() && csv.charAt(i+1) == '\n'){
					i++;
				}
				t.addRow(row, field);
			} else{
				field.append(c);
			}
		}
		t.addRow(row, field);
		return t;
	}

	private void addRow(ArrayList<String> row, StringBuilder field){
		row.add(field.toString());
		field.setLength(0);
		// A line holding one empty field is blank and dropped, so blank lines and a trailing
		// newline add no row.
		if(row.size() > 1 || !row.get(0).isEmpty()){
			String[] r = row.toArray(new String[0]);
			if(head.length == 0){
				head = r;
			} else{
				rows.add(r);
			}
		}
		row.clear();
	}

	//第row行中列名为col的值, 没有则为null
	public String get(int row, String col){
		int ci = Arrays.asList(head).indexOf(col);
		String[] r = rows.get(row);
		return (ci < 0 || ci >= r.length) ? null : r[ci];
	}

	//列col等于value的第一行, 没有则为-1
	public int find(String col, String value){
		for(int ii=0; ii<rows.size(); ii++){
			if(value.equals(get(ii, col))){
				return ii;
			}
		}
		return -1;
	}
}
