/*
 * Shows the user's shelf of magazines and magazine download tasks in a grid backed by a
 * ShelfAdapter, with two tabs that open popup lists to filter by classification and to change the
 * sort order. A tap opens a finished magazine in a reader chosen by its vType, or starts a task's
 * download. A long press raises a dialog whose labels come from the popMenus table built in
 * initData, so initData must run before any menu can be shown. The adapter holds the filter and
 * sort state that the popups read when they open and write when clicked. Download operations go
 * through the inherited download service, and magazine deletion goes through the inherited shelf
 * manager.
 */
package com.obvirio.epaper.magazine.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.obvirio.epaper.floating.LogUploader;
import com.obvirio.epaper.magazine.adapter.MagPopupViewAdapter;
import com.obvirio.epaper.magazine.adapter.ShelfAdapter;
import com.obvirio.epaper.magazine.adapter.TaskSortComparator;
import com.obvirio.epaper.magazine.adapter.subItem.OnDataChangedListener;
import com.obvirio.epaper.magazine.download.task.DownloadTask;
import com.obvirio.epaper.magazine.download.task.MagazineXebTask;
import com.obvirio.epaper.magazine.entity.Cache;
import com.obvirio.epaper.magazine.entity.Magazine;
import com.obvirio.epaper.magazine.log.Log;
import com.obvirio.epaper.magazine.utils.ToastUtil;
import com.obvirio.epaper.magazine.utils.Utils;
import com.obvirio.epaper.widget.MagPopupView;
import com.obvirio.epaper.widget.MagazineClassifyTabItemView;
import com.obvirio.epaper.widget.MagazineSortTabItemView;
import com.obvirio.epaper.magazine.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Dialogs are built on getParent(), so this activity expects to run inside a parent activity,
 * which deleteAllTask casts to MineTabActivity.
 */
public class MyMagazineActivity extends AbstractMagazineActivity implements OnDataChangedListener {

	/**
	 * Names of the long-press menu operations; each name serves as a key into popMenus and is not
	 * itself shown to the user.
	 */
	enum OperatorType {
		DELETE_ALL, DELETE, STOP, RESTART
	};
	
	private static final String TAG_MMA = "mma";
  
    private Context mContext;
	private List magContainer;
    private View mEmptyLayout;
    private ImageView mPopupListBackgound;
    private LogUploader mLogUploader;
	ShelfAdapter mMagShelfAdapter;
    MagPopupView mMagazineClassifyListView;
    MagPopupView mMagazineSortListView;
    MagazineClassifyTabItemView mMagazineClassifyTab;
    MagazineSortTabItemView mMagazineSortTab;
    /**
     * Maps each OperatorType name to its localized label; filled once in initData and read by both
     * option menus, which compare labels to pick the action.
     */
    Hashtable popMenus;

    /**
     * Runs each time the classification popup opens: the tab changes state, the counts are rebuilt
     * from the reloaded shelf list, the current filter is highlighted and the background dims.
     */
    private MagPopupView.onShowListener mClassifyOnShowListener = new MagPopupView.onShowListener() {
        @Override
        public void onShow() {
            Log.d(TAG_MMA, "magazine Classify show");
            mMagazineClassifyTab.onListShow();
            updateMagazineClassifyData();
            updateMagazineClassifyListView();
            showPopupListBackgournd();
        }
    };

    /**
     * On close the tab receives the adapter's current filter name, so it shows the label just
     * picked, or the earlier filter if the popup closed without a choice.
     */
    private PopupWindow.OnDismissListener mClassifyListViewDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            Log.d(TAG_MMA, "magazine Classify dismiss");
            String classifyName = mMagShelfAdapter.getFilter();
            Log.d(TAG_MMA, "magazine Classify dismiss classifyName = " + classifyName);
            mMagazineClassifyTab.onListDismiss(classifyName);
            dismissPopupListBackgound();
        }
    };

    private MagPopupView.onShowListener mSortOnShowListener = new MagPopupView.onShowListener() {
        @Override
        public void onShow() {
            Log.d(TAG_MMA, "magazine Sort show");
            mMagazineSortTab.onListShow();
            updateMagazineSortData();
            updateMagazineSortListView();
            showPopupListBackgournd();
        }
    };

    /**
     * Same as the classify dismiss listener, but the tab receives the adapter's sort type as an
     * int instead of a name.
     */
    private PopupWindow.OnDismissListener mSortListViewDismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            int sortType = mMagShelfAdapter.getSortType();
            Log.d(TAG_MMA, "magazine Sort dismiss sortType = " + sortType);

            mMagazineSortTab.onListDismiss(sortType);
            dismissPopupListBackgound() ;
        }
    };

    /**
     * The labels come from the adapter that classify() installed, so position indexes the
     * seven-label list.
     */
    private AdapterView.OnItemClickListener mClassficationOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MagPopupViewAdapter adapter = (MagPopupViewAdapter) mMagazineClassifyListView.getAdapter();
            String classficationName = (String) adapter.getItem(position);

            Log.d(TAG_MMA, "mClassficationOnItemClickListener position = " + position);
            Log.d(TAG_MMA, "mClassficationOnItemClickListener classficationName = " + classficationName);

            // A null label leaves filtering unchanged. A label containing the same leading text as
            // the first entry built in classify() clears the filter, and any other label sets it;
            // either way the shelf is refreshed.
            if (classficationName != null) {
                if (classficationName.contains("全部")) {
                    mMagShelfAdapter.clearFilter();
                    mMagShelfAdapter.refresh();
                } else {
                    mMagShelfAdapter.addFilter(classficationName);
                    mMagShelfAdapter.refresh();
                }
            }

            // The popup closes in every case, which fires the dismiss listener that updates the
            // tab.
            mMagazineClassifyListView.dismiss();
        }
    };

    private AdapterView.OnItemClickListener mSortOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Positions follow the label order in sort(): 0 is default, 1 is receive time and 2 is
            // file size; 3 or any larger position falls through to paper name.
            if (position == 0) {
                mMagShelfAdapter.sort(TaskSortComparator.SORT_BY_DEFAULT) ;
                mMagShelfAdapter.refresh() ;
            } else if (position == 1) {
                mMagShelfAdapter.sort(TaskSortComparator.SORT_BY_RECEIVE_TIME) ;
                mMagShelfAdapter.refresh() ;
            } else if (position == 2) {
                mMagShelfAdapter.sort(TaskSortComparator.SORT_BY_FILESIZE) ;
                mMagShelfAdapter.refresh() ;
            } else {
                mMagShelfAdapter.sort(TaskSortComparator.SORT_BY_PAPER_NAME) ;
                mMagShelfAdapter.refresh() ;
            }
            // Closing the popup fires mSortListViewDismissListener, which passes the new sort type
            // to the tab.
            mMagazineSortListView.dismiss();
        }
    };

    private View.OnClickListener mTabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.mag_category) {
                // Row height is density times 44.7, truncated: at density 2.0 that is 89.4, so 89
                // px, and five rows give a 445 px popup. Width is half the configured screen
                // width, for example 540 px on a 1080 px screen.
                DisplayMetrics metric = getResources().getDisplayMetrics();
                float density = metric.density;
                int height = (int) (density * 44 + 0.7f * density);
                int width = mConfigManager.getWidthPixels() / 2;
                int[] location = new int[2];
                mMagazineClassifyTab.getLocationInWindow(location);
                // The classify popup gets x equal to minus the width and the sort popup gets plus
                // the width. In both, y sits 10 px below the tab's bottom edge in window
                // coordinates.
                int x = -width;
                int y = location[1] + mMagazineClassifyTab.getHeight() + 10;

                // The tab toggles: tapping it while its popup is open closes the popup instead of
                // reopening it.
                if (mMagazineClassifyListView.isShowing()) {
                    mMagazineClassifyListView.dismiss();
                } else {
                    mMagazineClassifyListView.showMagContentView(x, y);
                    // After showing, update applies the computed position, the half-screen width
                    // and five row heights.
                    mMagazineClassifyListView.update(x, y, width, height * 5);
                    mMagazineClassifyListView.update();

                }

            } else if (v.getId() == R.id.mag_sort) {
                DisplayMetrics metric = getResources().getDisplayMetrics();
                float density = metric.density;
                // Same geometry as the classify popup but four rows tall: at density 2.0 that is
                // 89 × 4 = 356 px.
                int height = (int) (density * 44 + 0.7f * density);
                int width = mConfigManager.getWidthPixels() / 2;

                int[] location = new int[2];
                mMagazineSortTab.getLocationInWindow(location);
                int x = width;
                int y = location[1] + mMagazineSortTab.getHeight() + 10;

                if (mMagazineSortListView.isShowing()) {
                    mMagazineSortListView.dismiss();
                } else {

                    mMagazineSortListView.showMagContentView(x, y);
                    mMagazineSortListView.update(x, y, width, height * 4);
                    mMagazineSortListView.update();
                }
            }

        }
    };

    private AdapterView.OnItemClickListener mMagOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter mixes two item kinds. Magazine entries open a reader, and
            // MagazineXebTask entries are download tasks.
            Cache shelfItem = (Cache)mMagShelfAdapter.getItem(position);

            if (shelfItem instanceof Magazine) {
                Magazine mag = (Magazine)shelfItem;
                Log.d("=====mag clsId = " + mag.getClassificationId()
                        + ", clsName = " + mag.getClassificationName());

                readerMag(mag);
            } else if (shelfItem instanceof MagazineXebTask) {
                MagazineXebTask task = (MagazineXebTask)shelfItem;
                Log.d("=====mag task clsId = " + task.getClassificationId()
                        + ", clsName = " + task.getClassificationName());

                // Whether or not the task is in error, it goes to startTask, which only shows a
                // toast if the task is already downloading.
                if (task.isError()) {
                    startTask(task);
                }
                else {
                    startTask(task);
                }

            } else {
                Log.w("Unexpect shelf item click object.");
            }
        }
    };

    private AdapterView.OnItemLongClickListener mMagOnItemLongClickListener =
    		new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view,
						int position, long id) {
					Cache shelfItem = (Cache)mMagShelfAdapter.getItem(position);
					
					// Builds the option menu that matches the item kind. Items of any other kind
					// get no menu, but the long click is still consumed.
					if (shelfItem instanceof Magazine) {
						Magazine mag = (Magazine)shelfItem;
						buildMagazineOptionMenu(mag);
						Log.d("magazine long click = " + mag);
						
					} else if (shelfItem instanceof MagazineXebTask) {
						MagazineXebTask task = (MagazineXebTask)shelfItem;
						buildTaskOptionMenu(task);
						Log.d("magazine task long click = " + task);
						
					}
					// Returning true reports the long click as consumed to the grid.
					return true;
				}
    	
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.removeActivity(this);
		setContentView(R.layout.magazine_myself);
        mLogUploader = new LogUploader(this) ;
        
        // initData fills popMenus before initUI wires up the long-click listener that reads it.
        initData();
        initUI();
	}

    final void buildMagazineOptionMenu(final Magazine mag) {
    	// A null magazine only logs and returns, so no dialog appears.
    	if (mag == null) {
    		Log.w("unexcepted paper");
    		return ;
    	}
    	
    	// The dialog is built on the parent activity's context rather than on this activity.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
    	builder.setTitle(mag.getMagazineName()) ;
    	
        // The magazine menu has two entries, delete and delete-all; a magazine offers no stop or
        // restart.
        final CharSequence []sequences = {
        		(CharSequence) popMenus.get(OperatorType.DELETE.toString()),
        		(CharSequence) popMenus.get(OperatorType.DELETE_ALL.toString()),
        };
        
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The chosen label is matched against the popMenus labels rather than by index,
				// which relies on all the labels being distinct strings.
				CharSequence operatorType = sequences[which];
				
				if (operatorType.equals(popMenus.get(OperatorType.DELETE_ALL.toString()))) {
					deleteAllTask();
				} else if (operatorType.equals(popMenus.get(OperatorType.DELETE.toString()))) {
					deleteMagzine(mag);
				} 
			}
        };
        
        builder.setItems(sequences, listener).create().show();;
    }

    final void buildTaskOptionMenu(final MagazineXebTask task) {
    	if (task == null) {
    		Log.w("unexcepted task");
    		return ;
    	}
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
    	builder.setTitle(task.getMagazineName()) ;
    	
        // The first entry is restart when the task is stopped or waiting and stop otherwise,
        // followed by delete and delete-all, three entries in all.
        final CharSequence []sequences = {
        		(CharSequence) popMenus.get(task.isStop() || task.isWaiting()? 
        				OperatorType.RESTART.toString() : OperatorType.STOP.toString()),
        		(CharSequence) popMenus.get(OperatorType.DELETE.toString()),
        		(CharSequence) popMenus.get(OperatorType.DELETE_ALL.toString()),
        };
        
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				CharSequence operatorType = sequences[which];
				
				// RESTART is tested first, then STOP, then DELETE_ALL, then DELETE; a label that
				// matches none of them only logs.
				if (operatorType.equals(popMenus.get(OperatorType.RESTART.toString()))) {
					startTask(task);
				} else if (operatorType.equals(popMenus.get(OperatorType.STOP.toString()))) {
					stopTask(task);
				} else if (operatorType.equals(popMenus.get(OperatorType.DELETE_ALL.toString()))) {
					deleteAllTask();
				} else if (operatorType.equals(popMenus.get(OperatorType.DELETE.toString()))) {
					deleteTask(task);
				} else {
					Log.w("unexcepted operation type");
				}
			}
        };
        
        builder.setItems(sequences, listener).create().show();;
    }

    
    private void classify() {
        // Seven fixed labels. The first is the all-entry, which the classification click listener
        // treats as clearing the filter.
        List<String> list = new ArrayList<String>();
        List<String> listCount = new ArrayList<String>();
        list.add("全部杂志");
        list.add("八卦娱乐");
        list.add("流行音乐");
        list.add("时尚娱乐");
        list.add("电影音乐");
        list.add("古典音乐");
        list.add("民族音乐");

        String[] classifications = new String[list.size()];
        // clsCounts starts zero-filled with one slot per label. The adapter receives both arrays,
        // and whatever it writes into clsCounts becomes the count string shown beside the label at
        // the same index.
        int[] clsCounts = new int[list.size()];
        list.toArray(classifications);

        mMagShelfAdapter.getClassficationCounts(clsCounts, classifications);
        for (int i = 0; i < clsCounts.length; ++i) {
            Log.d(TAG_MMA, "classfication() clsCount " + clsCounts[i]);
            listCount.add(String.valueOf(clsCounts[i]));

        }

        // A fresh adapter is installed on each call, replacing the previous label and count lists.
        MagPopupViewAdapter adapter = new MagPopupViewAdapter(this, list, listCount);
        mMagazineClassifyListView.setAdapter(adapter);
    }
    
    final void deleteAllTask() {
    	// Nothing is deleted here; the call only changes the hosting activity's mode. A null
    	// parent logs and returns.
    	MineTabActivity parent = (MineTabActivity)getParent() ;
    	
    	if (parent == null) {
    		Log.w("Unexcepted parent activity type");
    		return ;
    	}

		// 设置模式为删除模式
		parent.setMode(1);
    }

    final void deleteMagzine(final Magazine magazine) {
    	// Checks run in order: a missing shelf manager, then a lock, which shows a toast and
    	// returns before any dialog appears.
    	if (mMagazineShelfManager == null) {
    		Log.w("non init paper manager");
    		return ;
    	}
    	
    	if (magazine.isLock()) {
			ToastUtil.ToastShort(this, R.string.MAG_ALREADY_LOCK);
			return ;
		}
    	
    	// The dialog cannot be cancelled with back or an outside touch. The negative button
    	// carries the confirm label and performs the delete, while the positive button cancels.
    	AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
    	
    	builder.setMessage(R.string.is_del)
		.setCancelable(false)
		.setNegativeButton(R.string.affirm_del,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						
						// Only a successful delete sends the home broadcast, records the magazine
						// as deleted and reloads the grid's adapter, which is the same
						// mMagShelfAdapter set in initUI.
						boolean ret = mMagazineShelfManager.deleteMagazine(magazine);
						Log.d(TAG_MMA, "deleteMagzine() success = " + ret);
						
						if (ret) {
							Intent in = new Intent();
							in.setAction(MyMagazineActivity.this.getString(R.string.broadcast_magazine_start_activity_home));
							MyMagazineActivity.this.sendBroadcast(in);
							
							mMagazineShelfManager.addMagazineToDeletedMagazine(magazine);
							// update
                            ShelfAdapter magShelfAdapter = (ShelfAdapter)mMagGridView.getAdapter();
							magShelfAdapter.updateMagazineList() ;
							magShelfAdapter.refresh() ;
						}
						

						// The dialog closes whether or not the delete succeeded.
						dialog.dismiss();
					}
				})
		.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
    	
    	builder.create().show();
    }

    final void deleteTask(final DownloadTask task) {
    	if (task == null) {
    		Log.w("The unexcepted task type");
    		return ;
    	}
    	
    	// Guards run in order: null, a non-magazine task type, downloading (toast), locked
    	// (toast), then a missing download service, which returns silently.
    	if (!(task instanceof MagazineXebTask)) {
    		Log.w("The unexcepted task type");
    		return ;
    	}
    	
    	// 下载中的任务不可删
    	if (task.isDownloading()) {
    		ToastUtil.ToastLong(this.getBaseContext(), R.string.DL_NO_DELETE) ;
    		return ;
    	}

    	if (((MagazineXebTask)task).isLock()) {
    		ToastUtil.ToastShort(this.getBaseContext(), R.string.MAG_ALREADY_LOCK);
    		return;
    	}
    	
    	if (mDownloadService == null) {
    		return ;
    	}

    	// The home broadcast is sent before the confirmation dialog appears, so it fires even if
    	// the user then cancels.
    	Intent in = new Intent();
		in.setAction(getString(R.string.broadcast_magazine_start_activity_home));
    	this.sendBroadcast(in) ;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getParent());
		builder.setTitle(R.string.downloaded);
		builder.setMessage(R.string.is_del).setCancelable(false)
		.setNegativeButton(R.string.affirm_del,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						// The task is removed through the download service only after the user
						// confirms.
						mDownloadService.delTask(task);
						dialog.dismiss();
					}
				})
		.setPositiveButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.create().show();
		
    }
 
    final void dismissPopupListBackgound() {
        // Hides the dimming image and runs a 500 ms fade from opaque to clear on it;
        // showPopupListBackgournd does the reverse.
        mPopupListBackgound.setVisibility(View.GONE);
        startPopupListBackgourndDismissAnimation();
    }

	private void initData() {
		Resources resources = getResources() ;
    	popMenus = new Hashtable() ;
    	
		// Each of the four operation names gets one label: delete maps to the local-only delete
		// string, restart to begin, stop to stop and delete-all to batch delete.
		for (OperatorType operatorType : OperatorType.values()) {
			if (operatorType.toString().equals(OperatorType.DELETE.toString())) {
				popMenus.put(operatorType.toString(), resources.getString(R.string.DEL_ONLY_LOCAL));
			} else if (operatorType.toString().equals(OperatorType.RESTART.toString())) {
				popMenus.put(operatorType.toString(), resources.getString(R.string.DL_BEGIN));
            } else if (operatorType.toString().equals(OperatorType.STOP.toString())) {
                popMenus.put(operatorType.toString(), resources.getString(R.string.DL_STOP));
			} else if (operatorType.toString().equals(OperatorType.DELETE_ALL.toString())) {
				popMenus.put(operatorType.toString(), resources.getString(R.string.DEL_BATCH));
			}
		}
	}

    private void initUI() {
        // The adapter is built with the application context and the inherited image loader and
        // display options. This activity registers as its data-change listener so onDataChanged
        // can switch between the grid and the empty layout.
        mMagShelfAdapter = new ShelfAdapter(this.getApplicationContext(),
                magContainer, mImageLoader, mOptions);
        mMagShelfAdapter.setOnDataChangedListener(this);
        mEmptyLayout = this.findViewById(R.id.service_nonet_layout);
        mMagGridView = (GridView)this.findViewById(R.id.magList);
        mPopupListBackgound = (ImageView)this.findViewById(R.id.popup_list_backgound);
        mMagGridView.setOnItemClickListener(mMagOnItemClickListener);
        mMagGridView.setOnItemLongClickListener(mMagOnItemLongClickListener);
        mMagGridView.setAdapter(mMagShelfAdapter);

        mMagazineClassifyTab = (MagazineClassifyTabItemView) findViewById(R.id.mag_category);
        mMagazineSortTab = (MagazineSortTabItemView) findViewById(R.id.mag_sort);

        mMagazineClassifyTab.setOnClickListener(mTabOnClickListener);
        mMagazineSortTab.setOnClickListener(mTabOnClickListener);

        // Each popup is anchored to its tab and given that tab's item-click listener. The show and
        // dismiss listeners keep the tab state, the list contents and the dimming background in
        // step.
        mMagazineClassifyListView = new MagPopupView(this, mMagazineClassifyTab, mClassficationOnItemClickListener);
        mMagazineClassifyListView.setOnDismissListener(mClassifyListViewDismissListener);
        mMagazineClassifyListView.setOnShowListener(mClassifyOnShowListener);

        mMagazineSortListView = new MagPopupView(this, mMagazineSortTab, mSortOnItemClickListener);
        mMagazineSortListView.setOnDismissListener(mSortListViewDismissListener);
        mMagazineSortListView.setOnShowListener(mSortOnShowListener);
    }

    /**
     * An already locked magazine only triggers a toast. After a successful lock, the grid's
     * adapter reloads its list and refreshes so the lock state shows.
     */
    private void lockMagzine(Magazine magazine) {
    	if (mMagazineShelfManager == null) {
    		Log.w("non init magazine manager");
    		return ;
    	}
    	
    	if (magazine.isLock()) {
    		ToastUtil.ToastShort(this, R.string.ALREADY_LOCK);
    		return ;
    	}
    	
    	boolean ret = mMagazineShelfManager.lockMagazine(magazine);
    	if (ret) {
			// update
            ShelfAdapter magShelfAdapter = (ShelfAdapter)mMagGridView.getAdapter();
			magShelfAdapter.updateMagazineList() ;
            magShelfAdapter.refresh() ;
		}
    	
    }

    /**
     * Uses the same guard order as deleteTask but without the downloading check; the lock itself
     * is applied by the download service.
     */
    private void lockTask(DownloadTask task) {
    	if (task == null) {
    		Log.w("The unexcepted task type");
    		return ;
    	}
    	
    	if (!(task instanceof MagazineXebTask)) {
    		Log.w("The unexcepted task type");
    		return ;
    	}
    	
    	if (((MagazineXebTask)task).isLock()) {
    		ToastUtil.ToastLong(this.getBaseContext(), R.string.ALREADY_LOCK);
    		Log.w("The task is lock already");
    		return ;
    	}
    	
    	if (mDownloadService == null) {
    		return ;
    	}
    	
    	mDownloadService.lockTask(task);
    }

    final void readerMag(Magazine magazine) {
        Intent intent = new Intent();
        
        // vType 为 "1" 用杂志阅读器，其余用报纸阅读器
        if ("1".equals(magazine.getvType())) {
            intent.setClass(this, XebMagazineReaderActivity.class);
        }
        else {
            intent.setClass(this, XebPaperReaderActivity.class);
        }
        
        // The reader receives the magazine as a Serializable extra under the key key_read_mag.
        Bundle bundle = new Bundle();
        bundle.putSerializable("key_read_mag", magazine);
        intent.putExtras(bundle);
        startActivity(intent);
        
        // The read log is prepared only after the reader activity has been started.
        mLogUploader.prepareForMagazineReadLog(magazine);
    }

    final void showPopupListBackgournd() {
        mPopupListBackgound.setVisibility(View.VISIBLE);
        startPopupListBackgourndShowAnimation();
    }

    final void sort() {
        // Four fixed labels, in the order the sort click listener maps by position. Each data
        // entry is -1, where classify() supplies a count.
        List<String> list = new ArrayList<String>();
        List<String> listData = new ArrayList<String>();

        list.add("默认排序");
        list.add("时间排序");
        list.add("大小排序");
        list.add("名称排序");

        listData.add("-1");
        listData.add("-1");
        listData.add("-1");
        listData.add("-1");
        MagPopupViewAdapter adapter = new MagPopupViewAdapter(this, list, listData);
        mMagazineSortListView.setAdapter(adapter);
    }

    /**
     * 启动书架上第一个等待中的下载任务
     */
    private void startOtherMusicTaskIfNeed() {
    	// Scans in adapter position order, skipping null items, and starts only the first waiting
    	// task found. Nothing happens when no task is waiting.
    	if (mMagShelfAdapter == null) {
    		return ;
    	}
    	
    	int size = mMagShelfAdapter.getCount() ;
    	
    	for (int i = 0; i < size; ++ i) {
    		Cache shelfItem = (Cache)mMagShelfAdapter.getItem(i);
    		if (shelfItem == null) {
    			continue ;
    		}
    		
    		if (shelfItem instanceof MagazineXebTask) {
    			MagazineXebTask task = (MagazineXebTask)shelfItem;
    			if (task.isWaiting()) {
    				startTask(task) ;
    				return ;
    			}
    		}
    	}
    }

    private void startPopupListBackgourndDismissAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(500);
        mPopupListBackgound.startAnimation(alphaAnimation);
    }

    private void startPopupListBackgourndShowAnimation() {
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(500);
        mPopupListBackgound.startAnimation(alphaAnimation);
    }

    /**
     * A null task logs and returns, and a task that is already downloading triggers a toast and
     * returns. A missing download service returns silently.
     */
    final void startTask(DownloadTask task) {
    	if (task == null) {
    		Log.w("The task is null");
    		return ;
    	}
    	
    	if (task.isDownloading()) {
    		ToastUtil.ToastLong(this.getBaseContext(), R.string.DL_IS_START);
    		Log.w("The task is start downloading already!");
    		return ;
    	}

    	if (mDownloadService == null) {
    		return ;
    	}
    	// The service's queue is stopped before this task starts, and the global manual flag is
    	// set only after both calls.
    	mDownloadService.stopTaskQueue();
    	mDownloadService.startTask(task);
    	Utils.isManual = true ;
    }

    /**
     * Stopping a task that is already stopped only shows a toast. After a real stop,
     * startOtherMusicTaskIfNeed hands the first waiting shelf task to startTask.
     */
    final void stopTask(DownloadTask task) {
    	if (task == null) {
    		Log.w("The task is null");
    		return ;
    	}
    	
    	if (task.isStop()) {
    		ToastUtil.ToastShort(this, R.string.DL_IS_STOP);
    		Log.w("the task is stop already!");
    		return ;
    	}
    	
    	if (mDownloadService == null) {
    		return ;
    	}
    	
    	mDownloadService.stopTask(task);
    	startOtherMusicTaskIfNeed();
    }

    private void unLockTask(DownloadTask task) {
    	if (task == null) {
    		Log.w("The unexcepted task type");
    		return ;
    	}
    	
    	if (!(task instanceof MagazineXebTask)) {
    		Log.w("The unexcepted task type");
    		return ;
    	}
    	
		// Mirror of lockTask: a task that is not locked triggers a toast instead of being
		// unlocked.
		MagazineXebTask task2 = (MagazineXebTask) task;

		if (!task2.isLock()) {
			ToastUtil.ToastLong(this.getBaseContext(), R.string.ALREADY_UNLOCK);
			Log.w("The task is unlock already");
			return;
		}
    	
    	if (mDownloadService == null) {
    		return ;
    	}
    	
    	mDownloadService.unlockTask(task2);
    }

    /**
     * Mirror of lockMagzine: a magazine that is not locked triggers a toast. A successful unlock
     * reloads and refreshes the grid's adapter.
     */
    private void unlockMagazine(Magazine magazine) {
    	if (mMagazineShelfManager == null) {
    		Log.w("non init magazine manager");
    		return ;
    	}
    	
    	if (!magazine.isLock()) {
    		ToastUtil.ToastShort(this, R.string.ALREADY_UNLOCK);
    		return ;
    	}
    	
    	boolean ret = mMagazineShelfManager.unlockMagazine(magazine);
    	if (ret) {
			// update
            ShelfAdapter magShelfAdapter = (ShelfAdapter)mMagGridView.getAdapter();
            magShelfAdapter.updateMagazineList() ;
            magShelfAdapter.refresh() ;
		}
    }

    final void updateMagazineClassifyData() {
        // The shelf list is reloaded first so the classification counts built by classify()
        // reflect the current content.
        mMagShelfAdapter.updateMagazineList();
        classify();
    }

    final void updateMagazineClassifyListView() {
        // Highlights the popup row whose name equals the adapter's current filter.
        mMagazineClassifyListView.setSelectedByName(mMagShelfAdapter.getFilter());
    }

    private void updateMagazineSortData() {
        sort();
    }

    final void updateMagazineSortListView() {
        // The adapter stores the sort as an int, and the sort tab converts it to the row name that
        // setSelectedByName matches.
        int sortType = mMagShelfAdapter.getSortType();
        String sortName = mMagazineSortTab.getSortTypeName(sortType);
        mMagazineSortListView.setSelectedByName(sortName);
    }

    @Override
    public void onDataChanged(List list) {

        // A null or empty list hides the grid and shows the empty layout; a list with any item
        // reverses that.
        if (list == null || list.isEmpty()) {
            mMagGridView.setVisibility(View.GONE);
            mEmptyLayout.setVisibility(View.VISIBLE);
        } else {
            Log.d(TAG_MMA, "onDataChanged list.size = " + list.size());
            mMagGridView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The shelf list is reloaded each time the activity returns to the foreground.
        mMagShelfAdapter.updateMagazineList();
    }
}
