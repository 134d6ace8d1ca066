/*
 * Turns a "#"-separated route string into an expandable list of stations, and splits "!"-separated
 * journey strings into fields and OfferRecord items. Each of the three constructors binds to its
 * host screen's lvExp list, runs loadRoute, attaches a StationListAdapter and expands group 0.
 * loadRoute looks up the first part's id and the last part's id as station names and joins them
 * into a single group title. Every part becomes a child row and, through addSegment, a
 * MetroDetails item carrying a line colour index. splitQuery and parseJourneys work on their input
 * alone and need neither the list nor the database.
 */
package com.talnovan.nexttometro.route;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

import com.talnovan.nexttometro.DbController;
import com.talnovan.nexttometro.R;
import com.talnovan.nexttometro.adapters.StationListAdapter;
import com.talnovan.nexttometro.model.MetroDetails;
import com.talnovan.nexttometro.model.OfferRecord;
import com.talnovan.nexttometro.subfragment.ShowJourney;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RouteSummaryLoader {

	ExpandableListView listView;
    HashMap<String , List<String>> segmentsByTitle;
    List<String> segments;
    List<String> stationNames;
    StationListAdapter adapter;
    /**
     * Gains one MetroDetails per route part and is never cleared, so each instance holds the items
     * of a single loadRoute run.
     */
    List<MetroDetails> segmentItems = new ArrayList<MetroDetails>();
    private Context context;
    MetroDetails currentSegment;
    /**
     * Carries across addSegment calls; it starts empty, so a leading part without "~" gets colour
     * 8.
     */
    String lineKey = "";
    /**
     * Static, so it is shared by every instance and overwritten by each splitQuery call.
     */
    private static String routeQuery ="";
    private String fromStation;
    private String toStation;
    private DbController stationDatabase;
    RouteSummaryActivity activity;
    RouteSummaryActivityOnline onlineActivity;
    ShowJourney showJourney;
    /**
     * Replaced with a fresh list on every parseJourneys call.
     */
    private ArrayList<OfferRecord> journeys;
    
    
    /**
     * Leaves the list view and database unset, so only splitQuery and parseJourneys, which touch
     * neither, can be used.
     */
    public RouteSummaryLoader(){
    	
    }
	
	public RouteSummaryLoader(RouteSummaryActivity activity , Context context , String route) {
		this.activity  = activity;
		this.context = context;
		stationDatabase = new DbController(context);
		
		listView = (ExpandableListView) activity.findViewById(R.id.lvExp);
		
		// Must run before the adapter is built, because it creates stationNames and
		// segmentsByTitle, which the adapter receives.
		loadRoute(route);
		adapter = new StationListAdapter(activity, stationNames , segmentsByTitle,segmentItems);
		listView.setAdapter(adapter);
		listView.expandGroup(0);
	}
	
	public RouteSummaryLoader(RouteSummaryActivityOnline activity , Context context , String route) {
		this.onlineActivity = activity;
		this.context = context;
		stationDatabase = new DbController(context);
		
		listView = (ExpandableListView) activity.findViewById(R.id.lvExp);
		
		loadRoute(route);
		adapter = new StationListAdapter(activity, stationNames , segmentsByTitle,segmentItems);
		listView.setAdapter(adapter);
		listView.expandGroup(0);
		
		// Any scroll-state change hides the host's snackbar; onScroll does nothing.
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				activity.dismissSnackbar();
			}
			
		});
	}
	
	public RouteSummaryLoader(ShowJourney showJourney , Context context , String route) {
		this.showJourney = showJourney;
		this.context = context;
		stationDatabase = new DbController(context);
		
		listView = (ExpandableListView) showJourney.findViewById(R.id.lvExp);
		
		loadRoute(route);
		adapter = new StationListAdapter(showJourney, stationNames , segmentsByTitle,segmentItems);
		listView.setAdapter(adapter);
		listView.expandGroup(0);
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				showJourney.dismissSnackbar();
			}
			
		});
	}
	
	// Builds the journey description from the "~"-separated stops, stripping the end marker of the last one
	private void parseJourney(String journey){
		
		// Index 0 holds the "~"-separated stops and indexes 1 to 4 go to OfferRecord, so fewer
		// than five "!" parts throws ArrayIndexOutOfBoundsException.
		String[] mainSplit  = journey.split("!");
		String[] stops = mainSplit[0].split("~");
		String descStr="";
		for (int i=0;i<stops.length;i++){
			if(i+1==stops.length){
				String[] endSplit = stops[i].split("End");
				if(endSplit.length>0){
					String lastStop = endSplit[0];
					lastStop  = lastStop.replace("(", "");
					descStr = descStr+lastStop;
					// These replacements act on the whole accumulated text, not only on the last
					// stop, and ")" is stripped everywhere.
					descStr = descStr.replace("end", "");
					descStr = descStr.replace("END", "");
					descStr = descStr.replace(")", "");
				}else descStr = descStr+stops[i]; 
				
			}else descStr = descStr+stops[i]+
					"\n\t\t\t\t:" +
					"\n\t\t\t\t:" +
					"\n";
			
		}
		
		// ")" has already been removed, so a stop "B (via X)" ends up as "B \nvia X".
		descStr = descStr.replace("(via", "\nvia");
		journeys.add(new OfferRecord(fromStation,toStation,mainSplit[1],mainSplit[2],mainSplit[3],mainSplit[4],descStr));
		
	}
	
	private void loadRoute(String route){
		// The first part is "id~line", the last a plain id. For example "12~Blue
		// Line#15~Yellow#20" gives the title name(12)+" - "+name(20) with three children coloured
		// 3, 1, 1. With a single part, the last-part branch is skipped and no title is added.
		String[] parts= route.split("#");
		stationNames = new ArrayList<String>();
		
        segmentsByTitle = new HashMap<String, List<String>>();
        segments = new ArrayList<String>();
        String name="";
		for(int i=0;i<parts.length;i++){
			if(i==0){
				String first = parts[i];
				if(first.contains("~")){
				   name = stationDatabase.getStationNameById(first.split("~")[0]);
				}
			}else if(i==parts.length-1){
					String end = parts[i];
					end  = stationDatabase.getStationNameById(end);
					name  = name+" - "+end;
					stationNames.add(name);
					
			
			}
			// Every part, including the first and last, becomes both a child string and a colour
			// item.
			segments.add(parts[i]);
			addSegment(parts[i]);
		}
		
		// A single group maps its title to every part.
		segmentsByTitle.put(name, segments);
		
	}
	
	/**
	 * When segment has no "~", lineKey keeps the previous segment's line, so the final plain-id part
	 * takes the colour of the line before it. A "~" with nothing after it throws.
	 */
	private void addSegment(String segment){
		if(segment!=null && segment.contains("~")){
		  lineKey  = segment.split("~")[1];
		}
		 currentSegment = new MetroDetails();
	     currentSegment.setStartDate(segment);
	     currentSegment.setCount(colorForLine(lineKey));
		 segmentItems.add(currentSegment);
	}
	
	// Maps a line name to its colour index, 8 when no known line matches
	private int  colorForLine(String line){
	
		// Checks run in order and the first match wins; "pink" and an unmatched name both yield 8,
		// e.g. "Blue Line" gives 3.
		int color =8;
		if(line.toLowerCase().contains("red"))
			color=0;
		else if(line.toLowerCase().contains("yellow"))
			color=1;
		else if(line.toLowerCase().contains("violet"))
			color=2;
		else if(line.toLowerCase().contains("blue"))
			color=3;
		else if(line.toLowerCase().contains("green"))
			color=4;
		else if(line.toLowerCase().contains("airport"))
			color=5;
		else if(line.toLowerCase().contains("rapid"))
			color=6;
		else if(line.toLowerCase().contains("magenta"))
			color=7;
		else if(line.toLowerCase().contains("pink"))
			color=8;
		
		return color;
		
	}

	public String[] splitQuery(String query){
		
		
		
		routeQuery = query;
		// Five slots, but only 0 to 3 are filled, so fields[4] stays null; a null or empty query
		// returns all nulls.
		String[] fields = new String[5];
		if(routeQuery!=null && !routeQuery.equalsIgnoreCase("")){
				
			String[] parts  = routeQuery.split("!");
			// parts[0] is skipped and parts 1 to 4 are copied; fewer than five "!" parts throws.
			fields[0]=parts[1];		
			fields[1]=parts[2];		
			fields[2]=parts[3];		
			fields[3]=parts[4];		
			
		}
		
		return fields;
		
	}
	
	public ArrayList<OfferRecord> parseJourneys(String journey){
		
		journeys  = new ArrayList<OfferRecord>();
		 
		// The literal text "null" counts as absent too, giving an empty list.
		if(journey!=null && !journey.equalsIgnoreCase("")&& !journey.equalsIgnoreCase("null")){
			
			parseJourney(journey);
		}
		return  journeys;
	}
	
	
}
