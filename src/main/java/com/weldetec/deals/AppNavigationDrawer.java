/*
 * Supplies the navigation drawer's content: a header showing the stored user's name and a list of
 * seven menu rows whose taps open screens or system actions. onCreateView reads the user table
 * once and builds the rows from getData. The host activity must then call setUp with its
 * DrawerLayout and Toolbar so the toggle icon follows the drawer. itemClicked maps a row position
 * directly to an action, so it depends on the order of the arrays in getData.
 */
package com.weldetec.deals;

import adapters.FollowAdaptor;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import database.SQLiteAdapter;
import database.User;

import java.util.ArrayList;
import java.util.List;

public class AppNavigationDrawer extends Fragment implements RecyclerViewAdapter.ClickListener {

        RecyclerViewAdapter adapter;
        private View containerView;
        DrawerLayout mDrawerLayout;
        private ActionBarDrawerToggle mDrawerToggle;
        private ProgressDialog pDialog;
        private RecyclerView drawerListView;
        TextView textDrawerView;
        SQLiteAdapter dbhandle;
        String strname;
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
          View layout = inflater.inflate(R.layout.fragment_app_navigation_drawer, container, false);
         
          drawerListView = (RecyclerView) layout.findViewById(R.id.drawerListView);
          textDrawerView=(TextView)layout.findViewById(R.id.textDrawerView);
          
          dbhandle=new SQLiteAdapter(getActivity());
          dbhandle.openToRead();
    	  // Each user row overwrites strname, so the header shows the last row's name; with an
    	  // empty table strname stays null.
    	  ArrayList<User> userlist = dbhandle.retrieveAllUser();
    	  for(int i=0;i<userlist.size();i++)
    	  {
    		   strname=userlist.get(i).getName();
    		 
         }
    	dbhandle.close();
          
         textDrawerView.setText(strname);
          adapter=new RecyclerViewAdapter(getActivity(),getData());
          adapter.setClickListener(this);
          
          drawerListView.setAdapter(adapter);
          drawerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
          
        return layout;
      }

        /**
         * Icons and labels are paired by index, and the loop stops at the shorter array, so a
         * label without a matching icon is dropped; both arrays hold seven entries.
         */
        public List<DrawerListItem> getData(){
            List<DrawerListItem> dataList=new ArrayList<>();
            int[] icon={R.drawable.profile25,R.drawable.about_25,R.drawable.setting25,R.drawable.feedback25,R.drawable.share25,R.drawable.follow25,R.drawable.help25};
            String[] nameList={"Profile","About","Setting","Feedback","share","Follow us","Help"};


            for(int i=0;i<icon.length && i<nameList.length; i++){
              DrawerListItem drawerListItem=new DrawerListItem();
                drawerListItem.iconId=icon[i];
                drawerListItem.name=nameList[i];

                dataList.add(drawerListItem);
            }
            return dataList;
        }


        public void setUp(int fragmentId,DrawerLayout drawerlayout,Toolbar toolbar){
            containerView= getActivity().findViewById(fragmentId);
            mDrawerLayout= drawerlayout;

            // The overridden open and close callbacks only call the superclass, which updates the
            // toggle's indicator.
            mDrawerToggle= new ActionBarDrawerToggle(getActivity(), drawerlayout, toolbar, R.string.drawer_open, R.string.drawer_close){

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

               
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);

                }

            };

            // Registering the toggle as the drawer listener lets it receive open, close and slide
            // events, so the indicator animates with the drawer.
            mDrawerLayout.setDrawerListener(mDrawerToggle);
            // syncState is posted so it runs after the DrawerLayout has set up its state, keeping
            // the indicator consistent with whether the drawer starts open.
            mDrawerLayout.post(new Runnable() {
              @Override
              public void run() {

                mDrawerToggle.syncState();
              }
            });

        }
        @Override
        public void itemClicked(View view, int position) {

            // Positions follow the order in getData: 0 Profile, 1 About, 2 Setting, 3 Feedback, 4
            // share, 5 Follow us, 6 Help; reordering either side changes what a row does.
            switch (position) {
              case 0:
                startActivity(new Intent(getActivity(),Activity_Resume.class));
                break;
              case 1:
                startActivity(new Intent(getActivity(),Activity_About.class));
                break;
              case 2:
                startActivity(new Intent(getActivity(),Activity_Setting.class));
              	break;
              case 3:
                
            	  	 Intent intent = new Intent(Intent.ACTION_VIEW);
                     // The market: scheme asks an installed store app to open this package's
                     // listing; startActivity throws ActivityNotFoundException if no app handles
                     // it.
                     intent.setData(Uri.parse("market://details?id=com.weldetec.deals"));
                 	 startActivity(intent);
                     break;
               case 4:
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    String shareBody = "WeldeTec \n"+"This app helps you to find the best deals, coupons and discounts. \n\n"+"Check it out - \n"+"https://play.google.com/store/apps/details?id=com.weldetec.deals";
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "WeldeTec");
                    sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    // The chooser makes the user pick a target app each time instead of using a
                    // saved default.
                    startActivity(Intent.createChooser(sharingIntent, "Share via"));
                    break;
             case 5:
                
            	 // The list holds one entry, and picking any item only dismisses the dialog,
            	 // because the click handler does nothing else.
            	 ArrayList<String> followlist = new ArrayList<String>();
             	 followlist.add("Facebook");
               
           		final FollowAdaptor adapter = new FollowAdaptor(getActivity(),followlist);
           		
           		new AlertDialog.Builder(getActivity())
           		.setTitle("Select Follow us Type")
           		.setAdapter(adapter, new DialogInterface.OnClickListener() 
           		{
           		public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                   }

           		}).create().show();
            	 
                
                break;
             case 6:
                // Help opens the same chat screen that phone verification leads to.
                startActivity(new Intent(getActivity(),Personal_Chat_Activity.class));
                break;

            default:
                break;
            }



        }

    }
