/*
 * Keeps one process-wide stack of open dialogs, newest first, so that only the top dismissible
 * dialog stays visible. pushDialog schedules the previous top to be hidden. popDialog removes a
 * dialog and shows the new top again. dismissAll empties the stack before dismissing each dialog.
 */
package app.dialog;

import android.app.FragmentTransaction;
import android.os.Handler;

import java.util.LinkedList;

/**
 * 弹窗管理器
 */
public class DialogManager {
	
	private LinkedList<BaseDialogFragment> stack = new LinkedList<BaseDialogFragment>();
	private Handler handler = new Handler();
	
	private static DialogManager instance;
	
	public static synchronized DialogManager getInstance() {
		if(instance == null) {
			instance = new DialogManager();
		}
		return instance;
	}
	
	private DialogManager() {}
	
	public void pushDialog(BaseDialogFragment dialog) {
		if(stack.size() > 0) {
			final BaseDialogFragment current = stack.getFirst();
			
			if(current.isDismissible()) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Runs 180 ms later and hides the dialog only if it is still attached and
						// has not become the top again in the meantime.
						if(current.getFragmentManager()!=null && stack.peekFirst() != current) {
							FragmentTransaction ft = current.getFragmentManager().beginTransaction();
							ft.hide(current);
							ft.commitAllowingStateLoss();
						}
						
					}
				}, 180);
			}
		}
		stack.push(dialog);
	}
	
	public void popDialog(BaseDialogFragment dialog) {
		//不管怎样先移除
		if(stack.contains(dialog)) {
			stack.remove(dialog);
		}
		
		if(stack.size() > 0) {
			final BaseDialogFragment current = stack.getFirst();
			if(current.isDismissible()) {
				FragmentTransaction ft = current.getFragmentManager().beginTransaction();
				ft.show(current);
				ft.commitAllowingStateLoss();
				current.updateBackground();
				// The re-shown top gets its background updated and has onResume called directly.
				current.onResume();
			}
		}
	}
	
	public void removeDialog(BaseDialogFragment dialog) {
		stack.remove(dialog);
	}
	
	public int getStackSize() {
		return stack.size();
	}
	
	public void dismissAll() {
		// The loop works on a copy taken before the stack is cleared, so dismiss never runs while
		// the live stack is being iterated.
		LinkedList<BaseDialogFragment> list = new LinkedList<BaseDialogFragment>(stack);
		stack.clear();
		for(BaseDialogFragment dialog : list) {
			dialog.dismiss();
		}
		list.clear();
	}
}
