/*
 * A lazily created single instance that passes an integer message id to whichever
 * OnDeleteProcessListener was registered last.
 */
package Common;

public class DeleteUtil {
	public interface OnDeleteProcessListener {
		public void onDeleteDone(int msgId);
	}
	
	private static DeleteUtil deleteUtil;
	private DeleteUtil.OnDeleteProcessListener onDeleteProcessListener;
	
	public static DeleteUtil getInstance(){
		if(deleteUtil == null){
			deleteUtil = new DeleteUtil();
		}
		return deleteUtil;
	}
	
	/**
	 * A listener must be registered first; with none set, this call fails on a null reference.
	 */
	public void SendMessage(int msgId){
		onDeleteProcessListener.onDeleteDone(msgId);
	}
	
	public void setOnDeleteProcessListener(DeleteUtil.OnDeleteProcessListener onDeleteProcessListener) {
		this.onDeleteProcessListener = onDeleteProcessListener;
	}

}
