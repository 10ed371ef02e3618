/*
 * Shows a LinkedList of WorkoutTagWrapper icons as a single-row GridView inside a given
 * FrameLayout. setItem builds a fresh LinearLayout and GridView with one column per item,
 * replacing whatever the frame held. The first qualifying onScroll after setItem starts a
 * background thread. That thread fills each missing bitmap from a local file or a download, then
 * sends a message so the handler refreshes the adapter on its own thread. The adapter reads the
 * stored list and the count saved by setItem, and shows a fallback drawable until an item's bitmap
 * is set.
 */
package com.lannozo.android.gogosports.bfo;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lannozo.android.gogosports.R;
import com.lannozo.android.gogosports.dto.BaseDTO;
import com.lannozo.android.gogosports.wrapper.WorkoutTagWrapper;

import java.io.File;
import java.util.LinkedList;

public class GridViewBFO implements AbsListView.OnScrollListener 
{
	private GridView					mGridView;
	private LinkedList<WorkoutTagWrapper>	m_TagLinkedList					= null;
	private GridViewAdapter				m_adapter						= null;
	private Context						mContext						= null;
	private FrameLayout					mFrameLayout;

	private final int					ICON_WIDTH						= 50;
	
	private final int					HANDLER_UPDATE_GRID_VIEW		= 0;
	/**
	 * True while the current list's icons are still to be loaded; setItem sets it and the first
	 * qualifying onScroll clears it.
	 */
	private boolean						m_bCreate;
	private BaseDTO						mBaseDTO						= new BaseDTO();
	/**
	 * Item count the adapter reports, copied from the list size in setItem.
	 */
	private int							m_nTotalCount					= 0;
	
	public GridViewBFO( Context context, FrameLayout frameLayout)
	{
		mContext = context;
		mFrameLayout = frameLayout;
		
		m_bCreate = true;
	}
	
	public void clear() 
	{
	}
	
	/**
	 * The no-argument Handler binds to the thread that builds this object, so updateGridView runs
	 * there rather than on the loader thread.
	 */
	private Handler mMessageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what) 
			{

			case HANDLER_UPDATE_GRID_VIEW:
				updateGridView();
				break;
			default:
				break;
			}
		}
	};

	public void updateGridView()
	{
		if( m_adapter != null )
		{
			m_adapter.notifyDataSetChanged();
		}
	}
	
	public void setItem( LinkedList<WorkoutTagWrapper> item )
	{
		m_TagLinkedList = item;
		// A null list is stored, but the grid, the count and the load flag keep their earlier
		// values.
		if( m_TagLinkedList != null )
		{
			createGridView( m_TagLinkedList.size() );
			
			m_nTotalCount = m_TagLinkedList.size();
			
			m_bCreate = true;
		}
	}
	
	private void createGridView( int size )
	{
		if( m_adapter == null )
		{
			m_adapter = new GridViewAdapter();
		}
		// Each item gets ICON_WIDTH plus 2 dip; for example, 5 items give 5 × 52 = 260 dip of
		// width.
		LinearLayout.LayoutParams linearLayout = new LinearLayout.LayoutParams( dipToPx( mContext, size * (ICON_WIDTH + 2) ), LinearLayout.LayoutParams.FILL_PARENT);
		LinearLayout.LayoutParams gridLinearLayout = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		LinearLayout LinearLayout1 = new LinearLayout( mContext);
		LinearLayout1.setLayoutParams(linearLayout);
		
		mGridView = new GridView( mContext);
		// One column per item puts every icon in a single row.
		mGridView.setNumColumns( size );
		mGridView.setLayoutParams(gridLinearLayout);
		LinearLayout1.addView(mGridView);
		
		// Any earlier grid is dropped, while the adapter object is reused across calls.
		mFrameLayout.removeAllViews();
		mFrameLayout.addView(LinearLayout1);
		
		mGridView.setAdapter(m_adapter);
		mGridView.setOnScrollListener(this);
		
		m_adapter.notifyDataSetChanged();
	}
	
	public int dipToPx(Context context, float dipValue)
	{
	  final float scale = context.getResources().getDisplayMetrics().density;
	  // Adding 0.5 before truncating rounds to the nearest pixel, for example 10 dip at density
	  // 1.75 gives 17.5 + 0.5 = 18.
	  return (int) ((dipValue * scale) + 0.5f);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,	int visibleItemCount, int totalItemCount) 
	{
		if( m_TagLinkedList != null && m_TagLinkedList.size() > 0 )
		{
			// Loading starts at most once per setItem, and only after at least one position is
			// visible.
			if( view.getLastVisiblePosition() >= 0 )
			{
				if( m_bCreate == true )
				{
					m_bCreate = false;
					startThread();
				}
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{		
	}
	
	private void startThread()
	{
		Thread mThreadDB = new Thread( new Runnable() 
		{
			public void run() 
			{
				for( int i=0; i<m_TagLinkedList.size() ; i++ )
				{
					WorkoutTagWrapper workoutTagWrapper = m_TagLinkedList.get(i);
					// Items that already have a bitmap are skipped; for the rest, an existing file
					// at pathIcon is tried first, and icon is downloaded only if no bitmap came
					// from the file.
					if( workoutTagWrapper.bitmap == null )
					{
						if( workoutTagWrapper.pathIcon != null )
						{
							File file = new File( workoutTagWrapper.pathIcon );
							if( file.exists() == true )
							{
								workoutTagWrapper.bitmap = BitmapFactory.decodeFile(workoutTagWrapper.pathIcon);
							}
						}

						if( workoutTagWrapper.bitmap == null )
						{
							if( workoutTagWrapper.icon != null )
							{
								workoutTagWrapper.bitmap = mBaseDTO.downLoadBitMap( workoutTagWrapper.icon );
							}
						}
					}
				}
				// One refresh after the whole list, so loaded icons appear together rather than
				// one at a time.
				mMessageHandler.sendEmptyMessage(HANDLER_UPDATE_GRID_VIEW);
			}
		});
		mThreadDB.start();
	}
	
	private final class GridViewAdapter extends BaseAdapter 
	{
		private LayoutInflater mInflater = LayoutInflater.from( mContext );

		public GridViewAdapter() 
		{
		}

		public int getCount() 
		{
			// Returns the count saved in setItem, not the live list size.
			return m_nTotalCount;
		}

		public Object getItem(int position) 
		{
				return m_TagLinkedList.get(position);
		}

		public long getItemId(int position) 
		{
				return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder holder;
			// Views are recycled with a ViewHolder in the tag, so the inflate and the view lookup
			// happen only for new views.
			if (convertView == null) 
			{
				convertView = mInflater.inflate(R.layout.gallery_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
				.findViewById(R.id.imageView_firend_icon);
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ViewHolder) convertView.getTag();
			}

			WorkoutTagWrapper workoutTagWrapper = m_TagLinkedList.get(position);
			if( workoutTagWrapper.bitmap != null )
			{
				holder.imageView.setImageBitmap(workoutTagWrapper.bitmap);
			}
			else
			{
				// The fallback drawable is decoded again for each item without a bitmap.
				holder.imageView.setImageBitmap( BitmapFactory.decodeResource(mContext.getResources(), R.drawable.sport_cycling));
			}
			
			return convertView;
		}

		private final class ViewHolder 
		{
			ImageView imageView;
		}
	}
}
