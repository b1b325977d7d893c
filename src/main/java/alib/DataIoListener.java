/*
 * Progress callback for DataIo downloads; override onLoading, read code afterwards.
 */
package alib;

public class DataIoListener {
	public int code; //HTTP状态码

	public void onLoading(int downloadLen, int fileLen){
	}
}
