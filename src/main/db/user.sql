-- The database the app ships in src/main/assets/user.db. DbController copies it byte for byte to the
-- app's databases/user.db.
--
-- Build (from the repository root; the result is byte-identical for the same SQLite version):
--   rm -f src/main/assets/user.db && sqlite3 src/main/assets/user.db < src/main/db/user.sql
-- or, without the CLI:
--   python3 -c "import sqlite3;c=sqlite3.connect('src/main/assets/user.db');c.executescript(open('src/main/db/user.sql',encoding='utf-8').read());c.close()"
--
-- Sample data: a few stations of Delhi's network on three lines, with their real names (spelt as
-- StationNameMapper normalizes them) and coordinates; the route strings below follow this graph.
--
-- Station graph (ids: 2xx Yellow, 3xx Blue, 4xx Airport Express; km between neighbours):
--
--   Yellow Line (Line 2), north to south:
--     210 CHANDNI CHOWK -1.0- 211 CHAWRI BAZAR -0.8- 212 NEW DELHI -1.1- 213 RAJIV CHOWK
--       -1.3- 214 PATEL CHOWK -0.9- 215 CENTRAL SECRETARIAT
--   Blue Line (Line 3), west to east:
--     327 JHANDEWALAN -1.0- 328 RAMAKRISHNA ASHRAM MARG -1.2- 213 RAJIV CHOWK
--       -0.7- 330 BARAKHAMBA ROAD -1.0- 331 MANDI HOUSE
--   Airport Line (Line 4), New Delhi to Dwarka Sector 21:
--     212 NEW DELHI -1.9- 401 SHIVAJI STADIUM -6.3- 402 DHAULA KUAN -7.2- 403 DELHI AEROCITY
--       -3.5- 404 IGI AIRPORT -3.8- 301 DWARKA SECTOR 21
--
--   Interchanges (IsJunction = 1, one row each): 213 RAJIV CHOWK (Yellow/Blue, Line 2),
--   212 NEW DELHI (Yellow/Airport, Line 2), 301 DWARKA SECTOR 21 (Blue/Airport, Line 3; only
--   its Airport Express neighbour is in this sample). The graph is a tree, so every pair has one
--   path. 6000 PHASE 2 and 6001 BELVEDERE TOWERS are Rapid Metro (Gurugram) stations: listed and
--   located, but left out of the fare calculator (getStationNameToIdMap skips 6000/6001) and of
--   the route tables.
--
-- n2mRouteInfo: row StationID = destination, column s<source> = "<source>-...-<destination>:<km>".
-- n2mRouteInfoTemp holds the same paths (the code reads it for every pair, and for pairs with
-- 401-404 it requires the same path as n2mRouteInfo). Distances carry no +100/+200 offset.
--
-- dmrcRouteInfo: a row for every ordered pair of the 15 connected stations, with the distance,
-- time, fare, changes and junction string that the backend stand-in works out on this graph.

PRAGMA user_version = 1;
BEGIN TRANSACTION;

CREATE TABLE dmrcStationInfo (StationID INTEGER, Name TEXT, Longitude REAL, Latitude REAL,
    PhoneNo TEXT, LandLine TEXT, MetroTime1 TEXT, MetroTime2 TEXT, ParkingFacility TEXT,
    FeederServices TEXT, Toilet TEXT, ATM TEXT, GateInfo TEXT, MetroLine TEXT,
    Line INTEGER, XCord INTEGER, YCord INTEGER, IsUnderGround INTEGER, HindiName TEXT,
    IsJunction INTEGER, ConnectedLines TEXT);
INSERT INTO dmrcStationInfo VALUES (210, 'CHANDNI CHOWK', 77.2301, 28.6578, '155370', '011-23417910', '05:30', '23:30', 'No', 'Yes', 'Yes', 'Yes', 'Exits to Chandni Chowk main road and the railway station', 'Yellow Line', 2, 300, 40, 1, 'चांदनी चौक', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (211, 'CHAWRI BAZAR', 77.2263, 28.6491, '155370', '011-23417910', '05:30', '23:30', 'No', 'No', 'Yes', 'Yes', 'Exits to Chawri Bazar road and Hauz Qazi', 'Yellow Line', 2, 300, 95, 1, 'चावड़ी बाज़ार', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (212, 'NEW DELHI', 77.2221, 28.643, '155370', '011-23417910', '05:30', '23:30', 'Yes', 'Yes', 'Yes', 'Yes', 'Exits to New Delhi railway station and the Airport Express', 'Yellow Line', 2, 300, 150, 1, 'नई दिल्ली', 1, 'Yellow Line, Airport Line');
INSERT INTO dmrcStationInfo VALUES (213, 'RAJIV CHOWK', 77.2197, 28.6328, '155370', '011-23417910', '05:30', '23:30', 'Yes', 'No', 'Yes', 'Yes', 'Exits to the inner and outer circles of Connaught Place', 'Yellow Line', 2, 300, 205, 1, 'राजीव चौक', 1, 'Yellow Line, Blue Line');
INSERT INTO dmrcStationInfo VALUES (214, 'PATEL CHOWK', 77.2141, 28.6229, '155370', '011-23417910', '05:30', '23:30', 'No', 'No', 'Yes', 'Yes', 'Exits to Sansad Marg and Ashoka Road', 'Yellow Line', 2, 300, 270, 1, 'पटेल चौक', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (215, 'CENTRAL SECRETARIAT', 77.212, 28.6149, '155370', '011-23417910', '05:30', '23:30', 'Yes', 'Yes', 'Yes', 'Yes', 'Exits to Rajpath side and Maulana Azad Road', 'Yellow Line', 2, 300, 330, 1, 'केंद्रीय सचिवालय', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (301, 'DWARKA SECTOR 21', 77.0584, 28.5523, '155370', '011-23417910', '05:30', '23:30', 'Yes', 'Yes', 'Yes', 'Yes', 'Exits to Sector 21 and the Airport Express', 'Blue Line', 3, 40, 375, 1, 'द्वारका सेक्टर 21', 1, 'Blue Line, Airport Line');
INSERT INTO dmrcStationInfo VALUES (327, 'JHANDEWALAN', 77.1999, 28.6443, '155370', '011-23417910', '05:30', '23:30', 'Yes', 'No', 'Yes', 'Yes', 'Exits to Desh Bandhu Gupta Road', 'Blue Line', 3, 140, 205, 0, 'झंडेवालान', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (328, 'RAMAKRISHNA ASHRAM MARG', 77.2086, 28.6392, '155370', '011-23417910', '05:30', '23:30', 'Yes', 'No', 'Yes', 'No', 'Exits to Panchkuian Road', 'Blue Line', 3, 220, 205, 0, 'रामकृष्ण आश्रम मार्ग', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (330, 'BARAKHAMBA ROAD', 77.2245, 28.6298, '155370', '011-23417910', '05:30', '23:30', 'No', 'No', 'Yes', 'Yes', 'Exits to Barakhamba Road and Tolstoy Marg', 'Blue Line', 3, 370, 205, 1, 'बाराखंभा रोड', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (331, 'MANDI HOUSE', 77.2341, 28.6258, '155370', '011-23417910', '05:30', '23:30', 'No', 'No', 'Yes', 'Yes', 'Exits to Bhagwan Das Road and Sikandra Road', 'Blue Line', 3, 440, 205, 1, 'मंडी हाउस', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (401, 'SHIVAJI STADIUM', 77.2119, 28.6292, '155370', '011-23417910', '04:45', '23:30', 'Yes', 'No', 'Yes', 'Yes', 'Exit to Baba Kharak Singh Marg', 'Airport Line', 4, 220, 150, 1, 'शिवाजी स्टेडियम', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (402, 'DHAULA KUAN', 77.1615, 28.5918, '155370', '011-23417910', '04:45', '23:30', 'Yes', 'Yes', 'Yes', 'No', 'Exit to Sardar Patel Marg', 'Airport Line', 4, 140, 150, 0, 'धौला कुआँ', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (403, 'DELHI AEROCITY', 77.1206, 28.5488, '155370', '011-23417910', '04:45', '23:30', 'Yes', 'Yes', 'Yes', 'Yes', 'Exit to Aerocity hotels', 'Airport Line', 4, 80, 260, 1, 'दिल्ली एयरोसिटी', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (404, 'IGI AIRPORT', 77.0869, 28.5563, '155370', '011-23417910', '04:45', '23:30', 'Yes', 'Yes', 'Yes', 'Yes', 'Exit to Terminal 3', 'Airport Line', 4, 80, 320, 1, 'आईजीआई एयरपोर्ट', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (6000, 'PHASE 2', 77.0865, 28.4878, '155370', '011-23417910', '06:00', '23:00', 'No', 'No', 'Yes', 'No', 'Exit to Phase 2 DLF', 'Rapid Metro', NULL, NULL, NULL, 0, 'फेज़ 2', 0, NULL);
INSERT INTO dmrcStationInfo VALUES (6001, 'BELVEDERE TOWERS', 77.0884, 28.4916, '155370', '011-23417910', '06:00', '23:00', 'No', 'No', 'Yes', 'Yes', 'Exit to Belvedere Towers', 'Rapid Metro', NULL, NULL, NULL, 0, 'बेल्वेडियर टावर्स', 0, NULL);

CREATE TABLE n2mRouteInfo (StationID INTEGER, s210 TEXT, s211 TEXT, s212 TEXT, s213 TEXT, s214 TEXT, s215 TEXT, s301 TEXT, s327 TEXT, s328 TEXT, s330 TEXT, s331 TEXT, s401 TEXT, s402 TEXT, s403 TEXT, s404 TEXT);
INSERT INTO n2mRouteInfo VALUES (210, NULL, '211-210:1.0', '212-211-210:1.8', '213-212-211-210:2.9', '214-213-212-211-210:4.2', '215-214-213-212-211-210:5.1', '301-404-403-402-401-212-211-210:24.5', '327-328-213-212-211-210:5.1', '328-213-212-211-210:4.1', '330-213-212-211-210:3.6', '331-330-213-212-211-210:4.6', '401-212-211-210:3.7', '402-401-212-211-210:10.0', '403-402-401-212-211-210:17.2', '404-403-402-401-212-211-210:20.7');
INSERT INTO n2mRouteInfo VALUES (211, '210-211:1.0', NULL, '212-211:0.8', '213-212-211:1.9', '214-213-212-211:3.2', '215-214-213-212-211:4.1', '301-404-403-402-401-212-211:23.5', '327-328-213-212-211:4.1', '328-213-212-211:3.1', '330-213-212-211:2.6', '331-330-213-212-211:3.6', '401-212-211:2.7', '402-401-212-211:9.0', '403-402-401-212-211:16.2', '404-403-402-401-212-211:19.7');
INSERT INTO n2mRouteInfo VALUES (212, '210-211-212:1.8', '211-212:0.8', NULL, '213-212:1.1', '214-213-212:2.4', '215-214-213-212:3.3', '301-404-403-402-401-212:22.7', '327-328-213-212:3.3', '328-213-212:2.3', '330-213-212:1.8', '331-330-213-212:2.8', '401-212:1.9', '402-401-212:8.2', '403-402-401-212:15.4', '404-403-402-401-212:18.9');
INSERT INTO n2mRouteInfo VALUES (213, '210-211-212-213:2.9', '211-212-213:1.9', '212-213:1.1', NULL, '214-213:1.3', '215-214-213:2.2', '301-404-403-402-401-212-213:23.8', '327-328-213:2.2', '328-213:1.2', '330-213:0.7', '331-330-213:1.7', '401-212-213:3.0', '402-401-212-213:9.3', '403-402-401-212-213:16.5', '404-403-402-401-212-213:20.0');
INSERT INTO n2mRouteInfo VALUES (214, '210-211-212-213-214:4.2', '211-212-213-214:3.2', '212-213-214:2.4', '213-214:1.3', NULL, '215-214:0.9', '301-404-403-402-401-212-213-214:25.1', '327-328-213-214:3.5', '328-213-214:2.5', '330-213-214:2.0', '331-330-213-214:3.0', '401-212-213-214:4.3', '402-401-212-213-214:10.6', '403-402-401-212-213-214:17.8', '404-403-402-401-212-213-214:21.3');
INSERT INTO n2mRouteInfo VALUES (215, '210-211-212-213-214-215:5.1', '211-212-213-214-215:4.1', '212-213-214-215:3.3', '213-214-215:2.2', '214-215:0.9', NULL, '301-404-403-402-401-212-213-214-215:26.0', '327-328-213-214-215:4.4', '328-213-214-215:3.4', '330-213-214-215:2.9', '331-330-213-214-215:3.9', '401-212-213-214-215:5.2', '402-401-212-213-214-215:11.5', '403-402-401-212-213-214-215:18.7', '404-403-402-401-212-213-214-215:22.2');
INSERT INTO n2mRouteInfo VALUES (301, '210-211-212-401-402-403-404-301:24.5', '211-212-401-402-403-404-301:23.5', '212-401-402-403-404-301:22.7', '213-212-401-402-403-404-301:23.8', '214-213-212-401-402-403-404-301:25.1', '215-214-213-212-401-402-403-404-301:26.0', NULL, '327-328-213-212-401-402-403-404-301:26.0', '328-213-212-401-402-403-404-301:25.0', '330-213-212-401-402-403-404-301:24.5', '331-330-213-212-401-402-403-404-301:25.5', '401-402-403-404-301:20.8', '402-403-404-301:14.5', '403-404-301:7.3', '404-301:3.8');
INSERT INTO n2mRouteInfo VALUES (327, '210-211-212-213-328-327:5.1', '211-212-213-328-327:4.1', '212-213-328-327:3.3', '213-328-327:2.2', '214-213-328-327:3.5', '215-214-213-328-327:4.4', '301-404-403-402-401-212-213-328-327:26.0', NULL, '328-327:1.0', '330-213-328-327:2.9', '331-330-213-328-327:3.9', '401-212-213-328-327:5.2', '402-401-212-213-328-327:11.5', '403-402-401-212-213-328-327:18.7', '404-403-402-401-212-213-328-327:22.2');
INSERT INTO n2mRouteInfo VALUES (328, '210-211-212-213-328:4.1', '211-212-213-328:3.1', '212-213-328:2.3', '213-328:1.2', '214-213-328:2.5', '215-214-213-328:3.4', '301-404-403-402-401-212-213-328:25.0', '327-328:1.0', NULL, '330-213-328:1.9', '331-330-213-328:2.9', '401-212-213-328:4.2', '402-401-212-213-328:10.5', '403-402-401-212-213-328:17.7', '404-403-402-401-212-213-328:21.2');
INSERT INTO n2mRouteInfo VALUES (330, '210-211-212-213-330:3.6', '211-212-213-330:2.6', '212-213-330:1.8', '213-330:0.7', '214-213-330:2.0', '215-214-213-330:2.9', '301-404-403-402-401-212-213-330:24.5', '327-328-213-330:2.9', '328-213-330:1.9', NULL, '331-330:1.0', '401-212-213-330:3.7', '402-401-212-213-330:10.0', '403-402-401-212-213-330:17.2', '404-403-402-401-212-213-330:20.7');
INSERT INTO n2mRouteInfo VALUES (331, '210-211-212-213-330-331:4.6', '211-212-213-330-331:3.6', '212-213-330-331:2.8', '213-330-331:1.7', '214-213-330-331:3.0', '215-214-213-330-331:3.9', '301-404-403-402-401-212-213-330-331:25.5', '327-328-213-330-331:3.9', '328-213-330-331:2.9', '330-331:1.0', NULL, '401-212-213-330-331:4.7', '402-401-212-213-330-331:11.0', '403-402-401-212-213-330-331:18.2', '404-403-402-401-212-213-330-331:21.7');
INSERT INTO n2mRouteInfo VALUES (401, '210-211-212-401:3.7', '211-212-401:2.7', '212-401:1.9', '213-212-401:3.0', '214-213-212-401:4.3', '215-214-213-212-401:5.2', '301-404-403-402-401:20.8', '327-328-213-212-401:5.2', '328-213-212-401:4.2', '330-213-212-401:3.7', '331-330-213-212-401:4.7', NULL, '402-401:6.3', '403-402-401:13.5', '404-403-402-401:17.0');
INSERT INTO n2mRouteInfo VALUES (402, '210-211-212-401-402:10.0', '211-212-401-402:9.0', '212-401-402:8.2', '213-212-401-402:9.3', '214-213-212-401-402:10.6', '215-214-213-212-401-402:11.5', '301-404-403-402:14.5', '327-328-213-212-401-402:11.5', '328-213-212-401-402:10.5', '330-213-212-401-402:10.0', '331-330-213-212-401-402:11.0', '401-402:6.3', NULL, '403-402:7.2', '404-403-402:10.7');
INSERT INTO n2mRouteInfo VALUES (403, '210-211-212-401-402-403:17.2', '211-212-401-402-403:16.2', '212-401-402-403:15.4', '213-212-401-402-403:16.5', '214-213-212-401-402-403:17.8', '215-214-213-212-401-402-403:18.7', '301-404-403:7.3', '327-328-213-212-401-402-403:18.7', '328-213-212-401-402-403:17.7', '330-213-212-401-402-403:17.2', '331-330-213-212-401-402-403:18.2', '401-402-403:13.5', '402-403:7.2', NULL, '404-403:3.5');
INSERT INTO n2mRouteInfo VALUES (404, '210-211-212-401-402-403-404:20.7', '211-212-401-402-403-404:19.7', '212-401-402-403-404:18.9', '213-212-401-402-403-404:20.0', '214-213-212-401-402-403-404:21.3', '215-214-213-212-401-402-403-404:22.2', '301-404:3.8', '327-328-213-212-401-402-403-404:22.2', '328-213-212-401-402-403-404:21.2', '330-213-212-401-402-403-404:20.7', '331-330-213-212-401-402-403-404:21.7', '401-402-403-404:17.0', '402-403-404:10.7', '403-404:3.5', NULL);

CREATE TABLE n2mRouteInfoTemp (StationID INTEGER, s210 TEXT, s211 TEXT, s212 TEXT, s213 TEXT, s214 TEXT, s215 TEXT, s301 TEXT, s327 TEXT, s328 TEXT, s330 TEXT, s331 TEXT, s401 TEXT, s402 TEXT, s403 TEXT, s404 TEXT);
INSERT INTO n2mRouteInfoTemp VALUES (210, NULL, '211-210:1.0', '212-211-210:1.8', '213-212-211-210:2.9', '214-213-212-211-210:4.2', '215-214-213-212-211-210:5.1', '301-404-403-402-401-212-211-210:24.5', '327-328-213-212-211-210:5.1', '328-213-212-211-210:4.1', '330-213-212-211-210:3.6', '331-330-213-212-211-210:4.6', '401-212-211-210:3.7', '402-401-212-211-210:10.0', '403-402-401-212-211-210:17.2', '404-403-402-401-212-211-210:20.7');
INSERT INTO n2mRouteInfoTemp VALUES (211, '210-211:1.0', NULL, '212-211:0.8', '213-212-211:1.9', '214-213-212-211:3.2', '215-214-213-212-211:4.1', '301-404-403-402-401-212-211:23.5', '327-328-213-212-211:4.1', '328-213-212-211:3.1', '330-213-212-211:2.6', '331-330-213-212-211:3.6', '401-212-211:2.7', '402-401-212-211:9.0', '403-402-401-212-211:16.2', '404-403-402-401-212-211:19.7');
INSERT INTO n2mRouteInfoTemp VALUES (212, '210-211-212:1.8', '211-212:0.8', NULL, '213-212:1.1', '214-213-212:2.4', '215-214-213-212:3.3', '301-404-403-402-401-212:22.7', '327-328-213-212:3.3', '328-213-212:2.3', '330-213-212:1.8', '331-330-213-212:2.8', '401-212:1.9', '402-401-212:8.2', '403-402-401-212:15.4', '404-403-402-401-212:18.9');
INSERT INTO n2mRouteInfoTemp VALUES (213, '210-211-212-213:2.9', '211-212-213:1.9', '212-213:1.1', NULL, '214-213:1.3', '215-214-213:2.2', '301-404-403-402-401-212-213:23.8', '327-328-213:2.2', '328-213:1.2', '330-213:0.7', '331-330-213:1.7', '401-212-213:3.0', '402-401-212-213:9.3', '403-402-401-212-213:16.5', '404-403-402-401-212-213:20.0');
INSERT INTO n2mRouteInfoTemp VALUES (214, '210-211-212-213-214:4.2', '211-212-213-214:3.2', '212-213-214:2.4', '213-214:1.3', NULL, '215-214:0.9', '301-404-403-402-401-212-213-214:25.1', '327-328-213-214:3.5', '328-213-214:2.5', '330-213-214:2.0', '331-330-213-214:3.0', '401-212-213-214:4.3', '402-401-212-213-214:10.6', '403-402-401-212-213-214:17.8', '404-403-402-401-212-213-214:21.3');
INSERT INTO n2mRouteInfoTemp VALUES (215, '210-211-212-213-214-215:5.1', '211-212-213-214-215:4.1', '212-213-214-215:3.3', '213-214-215:2.2', '214-215:0.9', NULL, '301-404-403-402-401-212-213-214-215:26.0', '327-328-213-214-215:4.4', '328-213-214-215:3.4', '330-213-214-215:2.9', '331-330-213-214-215:3.9', '401-212-213-214-215:5.2', '402-401-212-213-214-215:11.5', '403-402-401-212-213-214-215:18.7', '404-403-402-401-212-213-214-215:22.2');
INSERT INTO n2mRouteInfoTemp VALUES (301, '210-211-212-401-402-403-404-301:24.5', '211-212-401-402-403-404-301:23.5', '212-401-402-403-404-301:22.7', '213-212-401-402-403-404-301:23.8', '214-213-212-401-402-403-404-301:25.1', '215-214-213-212-401-402-403-404-301:26.0', NULL, '327-328-213-212-401-402-403-404-301:26.0', '328-213-212-401-402-403-404-301:25.0', '330-213-212-401-402-403-404-301:24.5', '331-330-213-212-401-402-403-404-301:25.5', '401-402-403-404-301:20.8', '402-403-404-301:14.5', '403-404-301:7.3', '404-301:3.8');
INSERT INTO n2mRouteInfoTemp VALUES (327, '210-211-212-213-328-327:5.1', '211-212-213-328-327:4.1', '212-213-328-327:3.3', '213-328-327:2.2', '214-213-328-327:3.5', '215-214-213-328-327:4.4', '301-404-403-402-401-212-213-328-327:26.0', NULL, '328-327:1.0', '330-213-328-327:2.9', '331-330-213-328-327:3.9', '401-212-213-328-327:5.2', '402-401-212-213-328-327:11.5', '403-402-401-212-213-328-327:18.7', '404-403-402-401-212-213-328-327:22.2');
INSERT INTO n2mRouteInfoTemp VALUES (328, '210-211-212-213-328:4.1', '211-212-213-328:3.1', '212-213-328:2.3', '213-328:1.2', '214-213-328:2.5', '215-214-213-328:3.4', '301-404-403-402-401-212-213-328:25.0', '327-328:1.0', NULL, '330-213-328:1.9', '331-330-213-328:2.9', '401-212-213-328:4.2', '402-401-212-213-328:10.5', '403-402-401-212-213-328:17.7', '404-403-402-401-212-213-328:21.2');
INSERT INTO n2mRouteInfoTemp VALUES (330, '210-211-212-213-330:3.6', '211-212-213-330:2.6', '212-213-330:1.8', '213-330:0.7', '214-213-330:2.0', '215-214-213-330:2.9', '301-404-403-402-401-212-213-330:24.5', '327-328-213-330:2.9', '328-213-330:1.9', NULL, '331-330:1.0', '401-212-213-330:3.7', '402-401-212-213-330:10.0', '403-402-401-212-213-330:17.2', '404-403-402-401-212-213-330:20.7');
INSERT INTO n2mRouteInfoTemp VALUES (331, '210-211-212-213-330-331:4.6', '211-212-213-330-331:3.6', '212-213-330-331:2.8', '213-330-331:1.7', '214-213-330-331:3.0', '215-214-213-330-331:3.9', '301-404-403-402-401-212-213-330-331:25.5', '327-328-213-330-331:3.9', '328-213-330-331:2.9', '330-331:1.0', NULL, '401-212-213-330-331:4.7', '402-401-212-213-330-331:11.0', '403-402-401-212-213-330-331:18.2', '404-403-402-401-212-213-330-331:21.7');
INSERT INTO n2mRouteInfoTemp VALUES (401, '210-211-212-401:3.7', '211-212-401:2.7', '212-401:1.9', '213-212-401:3.0', '214-213-212-401:4.3', '215-214-213-212-401:5.2', '301-404-403-402-401:20.8', '327-328-213-212-401:5.2', '328-213-212-401:4.2', '330-213-212-401:3.7', '331-330-213-212-401:4.7', NULL, '402-401:6.3', '403-402-401:13.5', '404-403-402-401:17.0');
INSERT INTO n2mRouteInfoTemp VALUES (402, '210-211-212-401-402:10.0', '211-212-401-402:9.0', '212-401-402:8.2', '213-212-401-402:9.3', '214-213-212-401-402:10.6', '215-214-213-212-401-402:11.5', '301-404-403-402:14.5', '327-328-213-212-401-402:11.5', '328-213-212-401-402:10.5', '330-213-212-401-402:10.0', '331-330-213-212-401-402:11.0', '401-402:6.3', NULL, '403-402:7.2', '404-403-402:10.7');
INSERT INTO n2mRouteInfoTemp VALUES (403, '210-211-212-401-402-403:17.2', '211-212-401-402-403:16.2', '212-401-402-403:15.4', '213-212-401-402-403:16.5', '214-213-212-401-402-403:17.8', '215-214-213-212-401-402-403:18.7', '301-404-403:7.3', '327-328-213-212-401-402-403:18.7', '328-213-212-401-402-403:17.7', '330-213-212-401-402-403:17.2', '331-330-213-212-401-402-403:18.2', '401-402-403:13.5', '402-403:7.2', NULL, '404-403:3.5');
INSERT INTO n2mRouteInfoTemp VALUES (404, '210-211-212-401-402-403-404:20.7', '211-212-401-402-403-404:19.7', '212-401-402-403-404:18.9', '213-212-401-402-403-404:20.0', '214-213-212-401-402-403-404:21.3', '215-214-213-212-401-402-403-404:22.2', '301-404:3.8', '327-328-213-212-401-402-403-404:22.2', '328-213-212-401-402-403-404:21.2', '330-213-212-401-402-403-404:20.7', '331-330-213-212-401-402-403-404:21.7', '401-402-403-404:17.0', '402-403-404:10.7', '403-404:3.5', NULL);

CREATE TABLE dmrcRouteInfo (dmrcRouteInfoId TEXT, Source TEXT, Destination TEXT, Distance TEXT,
    Time TEXT, Fare TEXT, switches TEXT, route1_Junctions TEXT NOT NULL, route2_Junctions TEXT);
INSERT INTO dmrcRouteInfo VALUES ('1', '210', '215', '5.1 Km', '10 Min', 'Rs 20', '0', '210~Yellow Line#211#212#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('2', '215', '210', '5.1 Km', '10 Min', 'Rs 20', '0', '215~Yellow Line#214#213#212#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('3', '327', '331', '3.9 Km', '7 Min', 'Rs 15', '0', '327~Blue Line#328#213#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('4', '210', '328', '4.1 Km', '8 Min', 'Rs 15', '1', '210~Yellow Line#211#212#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('5', '331', '212', '2.8 Km', '5 Min', 'Rs 15', '1', '331~Blue Line#330#213~Yellow Line#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('6', '212', '404', '18.9 Km', '35 Min', 'Rs 30', '0', '212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('7', '213', '404', '20.0 Km', '38 Min', 'Rs 30', '1', '213~Yellow Line#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('8', '404', '213', '20.0 Km', '38 Min', 'Rs 30', '1', '404~Airport Line#403#402#401#212~Yellow Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('9', '213', '210', '2.9 Km', '5 Min', 'Rs 15', '0', '213~Yellow Line#212#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('10', '210', '213', '2.9 Km', '5 Min', 'Rs 15', '0', '210~Yellow Line#211#212#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('11', '327', '215', '4.4 Km', '8 Min', 'Rs 15', '1', '327~Blue Line#328#213~Yellow Line#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('12', '404', '331', '21.7 Km', '41 Min', 'Rs 40', '2', '404~Airport Line#403#402#401#212~Yellow Line#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('13', '210', '211', '1.0 Km', '2 Min', 'Rs 10', '0', '210~Yellow Line#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('14', '210', '212', '1.8 Km', '3 Min', 'Rs 10', '0', '210~Yellow Line#211#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('15', '210', '214', '4.2 Km', '8 Min', 'Rs 15', '0', '210~Yellow Line#211#212#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('16', '210', '301', '24.5 Km', '46 Min', 'Rs 40', '1', '210~Yellow Line#211#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('17', '210', '327', '5.1 Km', '10 Min', 'Rs 20', '1', '210~Yellow Line#211#212#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('18', '210', '330', '3.6 Km', '7 Min', 'Rs 15', '1', '210~Yellow Line#211#212#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('19', '210', '331', '4.6 Km', '9 Min', 'Rs 15', '1', '210~Yellow Line#211#212#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('20', '210', '401', '3.7 Km', '7 Min', 'Rs 15', '1', '210~Yellow Line#211#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('21', '210', '402', '10.0 Km', '19 Min', 'Rs 20', '1', '210~Yellow Line#211#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('22', '210', '403', '17.2 Km', '32 Min', 'Rs 30', '1', '210~Yellow Line#211#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('23', '210', '404', '20.7 Km', '39 Min', 'Rs 30', '1', '210~Yellow Line#211#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('24', '211', '210', '1.0 Km', '2 Min', 'Rs 10', '0', '211~Yellow Line#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('25', '211', '212', '0.8 Km', '2 Min', 'Rs 10', '0', '211~Yellow Line#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('26', '211', '213', '1.9 Km', '4 Min', 'Rs 10', '0', '211~Yellow Line#212#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('27', '211', '214', '3.2 Km', '6 Min', 'Rs 15', '0', '211~Yellow Line#212#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('28', '211', '215', '4.1 Km', '8 Min', 'Rs 15', '0', '211~Yellow Line#212#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('29', '211', '301', '23.5 Km', '44 Min', 'Rs 40', '1', '211~Yellow Line#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('30', '211', '327', '4.1 Km', '8 Min', 'Rs 15', '1', '211~Yellow Line#212#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('31', '211', '328', '3.1 Km', '6 Min', 'Rs 15', '1', '211~Yellow Line#212#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('32', '211', '330', '2.6 Km', '5 Min', 'Rs 15', '1', '211~Yellow Line#212#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('33', '211', '331', '3.6 Km', '7 Min', 'Rs 15', '1', '211~Yellow Line#212#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('34', '211', '401', '2.7 Km', '5 Min', 'Rs 15', '1', '211~Yellow Line#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('35', '211', '402', '9.0 Km', '17 Min', 'Rs 20', '1', '211~Yellow Line#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('36', '211', '403', '16.2 Km', '30 Min', 'Rs 30', '1', '211~Yellow Line#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('37', '211', '404', '19.7 Km', '37 Min', 'Rs 30', '1', '211~Yellow Line#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('38', '212', '210', '1.8 Km', '3 Min', 'Rs 10', '0', '212~Yellow Line#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('39', '212', '211', '0.8 Km', '2 Min', 'Rs 10', '0', '212~Yellow Line#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('40', '212', '213', '1.1 Km', '2 Min', 'Rs 10', '0', '212~Yellow Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('41', '212', '214', '2.4 Km', '5 Min', 'Rs 15', '0', '212~Yellow Line#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('42', '212', '215', '3.3 Km', '6 Min', 'Rs 15', '0', '212~Yellow Line#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('43', '212', '301', '22.7 Km', '43 Min', 'Rs 40', '0', '212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('44', '212', '327', '3.3 Km', '6 Min', 'Rs 15', '1', '212~Yellow Line#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('45', '212', '328', '2.3 Km', '4 Min', 'Rs 15', '1', '212~Yellow Line#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('46', '212', '330', '1.8 Km', '3 Min', 'Rs 10', '1', '212~Yellow Line#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('47', '212', '331', '2.8 Km', '5 Min', 'Rs 15', '1', '212~Yellow Line#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('48', '212', '401', '1.9 Km', '4 Min', 'Rs 10', '0', '212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('49', '212', '402', '8.2 Km', '15 Min', 'Rs 20', '0', '212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('50', '212', '403', '15.4 Km', '29 Min', 'Rs 30', '0', '212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('51', '213', '211', '1.9 Km', '4 Min', 'Rs 10', '0', '213~Yellow Line#212#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('52', '213', '212', '1.1 Km', '2 Min', 'Rs 10', '0', '213~Yellow Line#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('53', '213', '214', '1.3 Km', '2 Min', 'Rs 10', '0', '213~Yellow Line#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('54', '213', '215', '2.2 Km', '4 Min', 'Rs 15', '0', '213~Yellow Line#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('55', '213', '301', '23.8 Km', '45 Min', 'Rs 40', '1', '213~Yellow Line#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('56', '213', '327', '2.2 Km', '4 Min', 'Rs 15', '0', '213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('57', '213', '328', '1.2 Km', '2 Min', 'Rs 10', '0', '213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('58', '213', '330', '0.7 Km', '1 Min', 'Rs 10', '0', '213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('59', '213', '331', '1.7 Km', '3 Min', 'Rs 10', '0', '213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('60', '213', '401', '3.0 Km', '6 Min', 'Rs 15', '1', '213~Yellow Line#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('61', '213', '402', '9.3 Km', '17 Min', 'Rs 20', '1', '213~Yellow Line#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('62', '213', '403', '16.5 Km', '31 Min', 'Rs 30', '1', '213~Yellow Line#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('63', '214', '210', '4.2 Km', '8 Min', 'Rs 15', '0', '214~Yellow Line#213#212#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('64', '214', '211', '3.2 Km', '6 Min', 'Rs 15', '0', '214~Yellow Line#213#212#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('65', '214', '212', '2.4 Km', '5 Min', 'Rs 15', '0', '214~Yellow Line#213#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('66', '214', '213', '1.3 Km', '2 Min', 'Rs 10', '0', '214~Yellow Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('67', '214', '215', '0.9 Km', '2 Min', 'Rs 10', '0', '214~Yellow Line#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('68', '214', '301', '25.1 Km', '47 Min', 'Rs 40', '1', '214~Yellow Line#213#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('69', '214', '327', '3.5 Km', '7 Min', 'Rs 15', '1', '214~Yellow Line#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('70', '214', '328', '2.5 Km', '5 Min', 'Rs 15', '1', '214~Yellow Line#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('71', '214', '330', '2.0 Km', '4 Min', 'Rs 10', '1', '214~Yellow Line#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('72', '214', '331', '3.0 Km', '6 Min', 'Rs 15', '1', '214~Yellow Line#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('73', '214', '401', '4.3 Km', '8 Min', 'Rs 15', '1', '214~Yellow Line#213#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('74', '214', '402', '10.6 Km', '20 Min', 'Rs 20', '1', '214~Yellow Line#213#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('75', '214', '403', '17.8 Km', '33 Min', 'Rs 30', '1', '214~Yellow Line#213#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('76', '214', '404', '21.3 Km', '40 Min', 'Rs 40', '1', '214~Yellow Line#213#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('77', '215', '211', '4.1 Km', '8 Min', 'Rs 15', '0', '215~Yellow Line#214#213#212#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('78', '215', '212', '3.3 Km', '6 Min', 'Rs 15', '0', '215~Yellow Line#214#213#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('79', '215', '213', '2.2 Km', '4 Min', 'Rs 15', '0', '215~Yellow Line#214#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('80', '215', '214', '0.9 Km', '2 Min', 'Rs 10', '0', '215~Yellow Line#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('81', '215', '301', '26.0 Km', '49 Min', 'Rs 40', '1', '215~Yellow Line#214#213#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('82', '215', '327', '4.4 Km', '8 Min', 'Rs 15', '1', '215~Yellow Line#214#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('83', '215', '328', '3.4 Km', '6 Min', 'Rs 15', '1', '215~Yellow Line#214#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('84', '215', '330', '2.9 Km', '5 Min', 'Rs 15', '1', '215~Yellow Line#214#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('85', '215', '331', '3.9 Km', '7 Min', 'Rs 15', '1', '215~Yellow Line#214#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('86', '215', '401', '5.2 Km', '10 Min', 'Rs 20', '1', '215~Yellow Line#214#213#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('87', '215', '402', '11.5 Km', '22 Min', 'Rs 20', '1', '215~Yellow Line#214#213#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('88', '215', '403', '18.7 Km', '35 Min', 'Rs 30', '1', '215~Yellow Line#214#213#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('89', '215', '404', '22.2 Km', '42 Min', 'Rs 40', '1', '215~Yellow Line#214#213#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('90', '301', '210', '24.5 Km', '46 Min', 'Rs 40', '1', '301~Airport Line#404#403#402#401#212~Yellow Line#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('91', '301', '211', '23.5 Km', '44 Min', 'Rs 40', '1', '301~Airport Line#404#403#402#401#212~Yellow Line#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('92', '301', '212', '22.7 Km', '43 Min', 'Rs 40', '0', '301~Airport Line#404#403#402#401#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('93', '301', '213', '23.8 Km', '45 Min', 'Rs 40', '1', '301~Airport Line#404#403#402#401#212~Yellow Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('94', '301', '214', '25.1 Km', '47 Min', 'Rs 40', '1', '301~Airport Line#404#403#402#401#212~Yellow Line#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('95', '301', '215', '26.0 Km', '49 Min', 'Rs 40', '1', '301~Airport Line#404#403#402#401#212~Yellow Line#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('96', '301', '327', '26.0 Km', '49 Min', 'Rs 40', '2', '301~Airport Line#404#403#402#401#212~Yellow Line#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('97', '301', '328', '25.0 Km', '47 Min', 'Rs 40', '2', '301~Airport Line#404#403#402#401#212~Yellow Line#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('98', '301', '330', '24.5 Km', '46 Min', 'Rs 40', '2', '301~Airport Line#404#403#402#401#212~Yellow Line#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('99', '301', '331', '25.5 Km', '48 Min', 'Rs 40', '2', '301~Airport Line#404#403#402#401#212~Yellow Line#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('100', '301', '401', '20.8 Km', '39 Min', 'Rs 30', '0', '301~Airport Line#404#403#402#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('101', '301', '402', '14.5 Km', '27 Min', 'Rs 30', '0', '301~Airport Line#404#403#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('102', '301', '403', '7.3 Km', '14 Min', 'Rs 20', '0', '301~Airport Line#404#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('103', '301', '404', '3.8 Km', '7 Min', 'Rs 15', '0', '301~Airport Line#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('104', '327', '210', '5.1 Km', '10 Min', 'Rs 20', '1', '327~Blue Line#328#213~Yellow Line#212#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('105', '327', '211', '4.1 Km', '8 Min', 'Rs 15', '1', '327~Blue Line#328#213~Yellow Line#212#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('106', '327', '212', '3.3 Km', '6 Min', 'Rs 15', '1', '327~Blue Line#328#213~Yellow Line#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('107', '327', '213', '2.2 Km', '4 Min', 'Rs 15', '0', '327~Blue Line#328#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('108', '327', '214', '3.5 Km', '7 Min', 'Rs 15', '1', '327~Blue Line#328#213~Yellow Line#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('109', '327', '301', '26.0 Km', '49 Min', 'Rs 40', '2', '327~Blue Line#328#213~Yellow Line#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('110', '327', '328', '1.0 Km', '2 Min', 'Rs 10', '0', '327~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('111', '327', '330', '2.9 Km', '5 Min', 'Rs 15', '0', '327~Blue Line#328#213#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('112', '327', '401', '5.2 Km', '10 Min', 'Rs 20', '2', '327~Blue Line#328#213~Yellow Line#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('113', '327', '402', '11.5 Km', '22 Min', 'Rs 20', '2', '327~Blue Line#328#213~Yellow Line#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('114', '327', '403', '18.7 Km', '35 Min', 'Rs 30', '2', '327~Blue Line#328#213~Yellow Line#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('115', '327', '404', '22.2 Km', '42 Min', 'Rs 40', '2', '327~Blue Line#328#213~Yellow Line#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('116', '328', '210', '4.1 Km', '8 Min', 'Rs 15', '1', '328~Blue Line#213~Yellow Line#212#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('117', '328', '211', '3.1 Km', '6 Min', 'Rs 15', '1', '328~Blue Line#213~Yellow Line#212#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('118', '328', '212', '2.3 Km', '4 Min', 'Rs 15', '1', '328~Blue Line#213~Yellow Line#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('119', '328', '213', '1.2 Km', '2 Min', 'Rs 10', '0', '328~Blue Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('120', '328', '214', '2.5 Km', '5 Min', 'Rs 15', '1', '328~Blue Line#213~Yellow Line#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('121', '328', '215', '3.4 Km', '6 Min', 'Rs 15', '1', '328~Blue Line#213~Yellow Line#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('122', '328', '301', '25.0 Km', '47 Min', 'Rs 40', '2', '328~Blue Line#213~Yellow Line#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('123', '328', '327', '1.0 Km', '2 Min', 'Rs 10', '0', '328~Blue Line#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('124', '328', '330', '1.9 Km', '4 Min', 'Rs 10', '0', '328~Blue Line#213#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('125', '328', '331', '2.9 Km', '5 Min', 'Rs 15', '0', '328~Blue Line#213#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('126', '328', '401', '4.2 Km', '8 Min', 'Rs 15', '2', '328~Blue Line#213~Yellow Line#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('127', '328', '402', '10.5 Km', '20 Min', 'Rs 20', '2', '328~Blue Line#213~Yellow Line#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('128', '328', '403', '17.7 Km', '33 Min', 'Rs 30', '2', '328~Blue Line#213~Yellow Line#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('129', '328', '404', '21.2 Km', '40 Min', 'Rs 40', '2', '328~Blue Line#213~Yellow Line#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('130', '330', '210', '3.6 Km', '7 Min', 'Rs 15', '1', '330~Blue Line#213~Yellow Line#212#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('131', '330', '211', '2.6 Km', '5 Min', 'Rs 15', '1', '330~Blue Line#213~Yellow Line#212#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('132', '330', '212', '1.8 Km', '3 Min', 'Rs 10', '1', '330~Blue Line#213~Yellow Line#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('133', '330', '213', '0.7 Km', '1 Min', 'Rs 10', '0', '330~Blue Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('134', '330', '214', '2.0 Km', '4 Min', 'Rs 10', '1', '330~Blue Line#213~Yellow Line#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('135', '330', '215', '2.9 Km', '5 Min', 'Rs 15', '1', '330~Blue Line#213~Yellow Line#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('136', '330', '301', '24.5 Km', '46 Min', 'Rs 40', '2', '330~Blue Line#213~Yellow Line#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('137', '330', '327', '2.9 Km', '5 Min', 'Rs 15', '0', '330~Blue Line#213#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('138', '330', '328', '1.9 Km', '4 Min', 'Rs 10', '0', '330~Blue Line#213#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('139', '330', '331', '1.0 Km', '2 Min', 'Rs 10', '0', '330~Blue Line#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('140', '330', '401', '3.7 Km', '7 Min', 'Rs 15', '2', '330~Blue Line#213~Yellow Line#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('141', '330', '402', '10.0 Km', '19 Min', 'Rs 20', '2', '330~Blue Line#213~Yellow Line#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('142', '330', '403', '17.2 Km', '32 Min', 'Rs 30', '2', '330~Blue Line#213~Yellow Line#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('143', '330', '404', '20.7 Km', '39 Min', 'Rs 30', '2', '330~Blue Line#213~Yellow Line#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('144', '331', '210', '4.6 Km', '9 Min', 'Rs 15', '1', '331~Blue Line#330#213~Yellow Line#212#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('145', '331', '211', '3.6 Km', '7 Min', 'Rs 15', '1', '331~Blue Line#330#213~Yellow Line#212#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('146', '331', '213', '1.7 Km', '3 Min', 'Rs 10', '0', '331~Blue Line#330#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('147', '331', '214', '3.0 Km', '6 Min', 'Rs 15', '1', '331~Blue Line#330#213~Yellow Line#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('148', '331', '215', '3.9 Km', '7 Min', 'Rs 15', '1', '331~Blue Line#330#213~Yellow Line#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('149', '331', '301', '25.5 Km', '48 Min', 'Rs 40', '2', '331~Blue Line#330#213~Yellow Line#212~Airport Line#401#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('150', '331', '327', '3.9 Km', '7 Min', 'Rs 15', '0', '331~Blue Line#330#213#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('151', '331', '328', '2.9 Km', '5 Min', 'Rs 15', '0', '331~Blue Line#330#213#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('152', '331', '330', '1.0 Km', '2 Min', 'Rs 10', '0', '331~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('153', '331', '401', '4.7 Km', '9 Min', 'Rs 15', '2', '331~Blue Line#330#213~Yellow Line#212~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('154', '331', '402', '11.0 Km', '21 Min', 'Rs 20', '2', '331~Blue Line#330#213~Yellow Line#212~Airport Line#401#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('155', '331', '403', '18.2 Km', '34 Min', 'Rs 30', '2', '331~Blue Line#330#213~Yellow Line#212~Airport Line#401#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('156', '331', '404', '21.7 Km', '41 Min', 'Rs 40', '2', '331~Blue Line#330#213~Yellow Line#212~Airport Line#401#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('157', '401', '210', '3.7 Km', '7 Min', 'Rs 15', '1', '401~Airport Line#212~Yellow Line#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('158', '401', '211', '2.7 Km', '5 Min', 'Rs 15', '1', '401~Airport Line#212~Yellow Line#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('159', '401', '212', '1.9 Km', '4 Min', 'Rs 10', '0', '401~Airport Line#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('160', '401', '213', '3.0 Km', '6 Min', 'Rs 15', '1', '401~Airport Line#212~Yellow Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('161', '401', '214', '4.3 Km', '8 Min', 'Rs 15', '1', '401~Airport Line#212~Yellow Line#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('162', '401', '215', '5.2 Km', '10 Min', 'Rs 20', '1', '401~Airport Line#212~Yellow Line#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('163', '401', '301', '20.8 Km', '39 Min', 'Rs 30', '0', '401~Airport Line#402#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('164', '401', '327', '5.2 Km', '10 Min', 'Rs 20', '2', '401~Airport Line#212~Yellow Line#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('165', '401', '328', '4.2 Km', '8 Min', 'Rs 15', '2', '401~Airport Line#212~Yellow Line#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('166', '401', '330', '3.7 Km', '7 Min', 'Rs 15', '2', '401~Airport Line#212~Yellow Line#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('167', '401', '331', '4.7 Km', '9 Min', 'Rs 15', '2', '401~Airport Line#212~Yellow Line#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('168', '401', '402', '6.3 Km', '12 Min', 'Rs 20', '0', '401~Airport Line#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('169', '401', '403', '13.5 Km', '25 Min', 'Rs 30', '0', '401~Airport Line#402#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('170', '401', '404', '17.0 Km', '32 Min', 'Rs 30', '0', '401~Airport Line#402#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('171', '402', '210', '10.0 Km', '19 Min', 'Rs 20', '1', '402~Airport Line#401#212~Yellow Line#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('172', '402', '211', '9.0 Km', '17 Min', 'Rs 20', '1', '402~Airport Line#401#212~Yellow Line#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('173', '402', '212', '8.2 Km', '15 Min', 'Rs 20', '0', '402~Airport Line#401#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('174', '402', '213', '9.3 Km', '17 Min', 'Rs 20', '1', '402~Airport Line#401#212~Yellow Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('175', '402', '214', '10.6 Km', '20 Min', 'Rs 20', '1', '402~Airport Line#401#212~Yellow Line#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('176', '402', '215', '11.5 Km', '22 Min', 'Rs 20', '1', '402~Airport Line#401#212~Yellow Line#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('177', '402', '301', '14.5 Km', '27 Min', 'Rs 30', '0', '402~Airport Line#403#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('178', '402', '327', '11.5 Km', '22 Min', 'Rs 20', '2', '402~Airport Line#401#212~Yellow Line#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('179', '402', '328', '10.5 Km', '20 Min', 'Rs 20', '2', '402~Airport Line#401#212~Yellow Line#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('180', '402', '330', '10.0 Km', '19 Min', 'Rs 20', '2', '402~Airport Line#401#212~Yellow Line#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('181', '402', '331', '11.0 Km', '21 Min', 'Rs 20', '2', '402~Airport Line#401#212~Yellow Line#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('182', '402', '401', '6.3 Km', '12 Min', 'Rs 20', '0', '402~Airport Line#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('183', '402', '403', '7.2 Km', '14 Min', 'Rs 20', '0', '402~Airport Line#403', NULL);
INSERT INTO dmrcRouteInfo VALUES ('184', '402', '404', '10.7 Km', '20 Min', 'Rs 20', '0', '402~Airport Line#403#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('185', '403', '210', '17.2 Km', '32 Min', 'Rs 30', '1', '403~Airport Line#402#401#212~Yellow Line#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('186', '403', '211', '16.2 Km', '30 Min', 'Rs 30', '1', '403~Airport Line#402#401#212~Yellow Line#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('187', '403', '212', '15.4 Km', '29 Min', 'Rs 30', '0', '403~Airport Line#402#401#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('188', '403', '213', '16.5 Km', '31 Min', 'Rs 30', '1', '403~Airport Line#402#401#212~Yellow Line#213', NULL);
INSERT INTO dmrcRouteInfo VALUES ('189', '403', '214', '17.8 Km', '33 Min', 'Rs 30', '1', '403~Airport Line#402#401#212~Yellow Line#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('190', '403', '215', '18.7 Km', '35 Min', 'Rs 30', '1', '403~Airport Line#402#401#212~Yellow Line#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('191', '403', '301', '7.3 Km', '14 Min', 'Rs 20', '0', '403~Airport Line#404#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('192', '403', '327', '18.7 Km', '35 Min', 'Rs 30', '2', '403~Airport Line#402#401#212~Yellow Line#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('193', '403', '328', '17.7 Km', '33 Min', 'Rs 30', '2', '403~Airport Line#402#401#212~Yellow Line#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('194', '403', '330', '17.2 Km', '32 Min', 'Rs 30', '2', '403~Airport Line#402#401#212~Yellow Line#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('195', '403', '331', '18.2 Km', '34 Min', 'Rs 30', '2', '403~Airport Line#402#401#212~Yellow Line#213~Blue Line#330#331', NULL);
INSERT INTO dmrcRouteInfo VALUES ('196', '403', '401', '13.5 Km', '25 Min', 'Rs 30', '0', '403~Airport Line#402#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('197', '403', '402', '7.2 Km', '14 Min', 'Rs 20', '0', '403~Airport Line#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('198', '403', '404', '3.5 Km', '7 Min', 'Rs 15', '0', '403~Airport Line#404', NULL);
INSERT INTO dmrcRouteInfo VALUES ('199', '404', '210', '20.7 Km', '39 Min', 'Rs 30', '1', '404~Airport Line#403#402#401#212~Yellow Line#211#210', NULL);
INSERT INTO dmrcRouteInfo VALUES ('200', '404', '211', '19.7 Km', '37 Min', 'Rs 30', '1', '404~Airport Line#403#402#401#212~Yellow Line#211', NULL);
INSERT INTO dmrcRouteInfo VALUES ('201', '404', '212', '18.9 Km', '35 Min', 'Rs 30', '0', '404~Airport Line#403#402#401#212', NULL);
INSERT INTO dmrcRouteInfo VALUES ('202', '404', '214', '21.3 Km', '40 Min', 'Rs 40', '1', '404~Airport Line#403#402#401#212~Yellow Line#213#214', NULL);
INSERT INTO dmrcRouteInfo VALUES ('203', '404', '215', '22.2 Km', '42 Min', 'Rs 40', '1', '404~Airport Line#403#402#401#212~Yellow Line#213#214#215', NULL);
INSERT INTO dmrcRouteInfo VALUES ('204', '404', '301', '3.8 Km', '7 Min', 'Rs 15', '0', '404~Airport Line#301', NULL);
INSERT INTO dmrcRouteInfo VALUES ('205', '404', '327', '22.2 Km', '42 Min', 'Rs 40', '2', '404~Airport Line#403#402#401#212~Yellow Line#213~Blue Line#328#327', NULL);
INSERT INTO dmrcRouteInfo VALUES ('206', '404', '328', '21.2 Km', '40 Min', 'Rs 40', '2', '404~Airport Line#403#402#401#212~Yellow Line#213~Blue Line#328', NULL);
INSERT INTO dmrcRouteInfo VALUES ('207', '404', '330', '20.7 Km', '39 Min', 'Rs 30', '2', '404~Airport Line#403#402#401#212~Yellow Line#213~Blue Line#330', NULL);
INSERT INTO dmrcRouteInfo VALUES ('208', '404', '401', '17.0 Km', '32 Min', 'Rs 30', '0', '404~Airport Line#403#402#401', NULL);
INSERT INTO dmrcRouteInfo VALUES ('209', '404', '402', '10.7 Km', '20 Min', 'Rs 20', '0', '404~Airport Line#403#402', NULL);
INSERT INTO dmrcRouteInfo VALUES ('210', '404', '403', '3.5 Km', '7 Min', 'Rs 15', '0', '404~Airport Line#403', NULL);

CREATE TABLE dmrcGlobal (userName TEXT, categoryName TEXT, dmrcId TEXT);
INSERT INTO dmrcGlobal VALUES ('Red Fort : CHANDNI CHOWK', 'MonumentsNOthers', '1001');
INSERT INTO dmrcGlobal VALUES ('Jama Masjid : CHAWRI BAZAR', 'MonumentsNOthers', '1002');
INSERT INTO dmrcGlobal VALUES ('New Delhi Railway Station : NEW DELHI', 'RailwayNOthers', '1003');
INSERT INTO dmrcGlobal VALUES ('Connaught Place : RAJIV CHOWK', 'LifestyleNOthers', '1004');
INSERT INTO dmrcGlobal VALUES ('Jantar Mantar : PATEL CHOWK', 'MonumentsNOthers', '1005');
INSERT INTO dmrcGlobal VALUES ('India Gate : CENTRAL SECRETARIAT', 'MonumentsNOthers', '1006');
INSERT INTO dmrcGlobal VALUES ('National School of Drama : MANDI HOUSE', 'SchoolsNOthers', '1007');
INSERT INTO dmrcGlobal VALUES ('Terminal 3 : IGI AIRPORT', 'Others', '1008');

CREATE TABLE recentHistory (searchId INTEGER, searchValue TEXT, flag INTEGER);
CREATE TABLE notificationTable (userId INTEGER, subject TEXT, placeName TEXT, metroName TEXT, content TEXT, creationDate TEXT, expiryDate TEXT, lastUpdateDate TEXT, uniqCode TEXT);

-- Offers: 501 active, 502 expired, 503 not yet started (creationDate in the future).
CREATE TABLE dmrcOfferTable (userId TEXT, offerName TEXT, offer TEXT, metroName TEXT, offerDetail TEXT,
    creationDate TEXT, expiryDate TEXT, uniqCode TEXT, n2moffer TEXT, offerImage TEXT);
INSERT INTO dmrcOfferTable VALUES ('501', 'Coffee House', '10% off on coffee', 'RAJIV CHOWK', '10% off any coffee on showing a metro card or token.', '2019-01-01 00:00:00', '2099-12-31 23:59:59', 'uniqCode', NULL, 'coffee.png');
INSERT INTO dmrcOfferTable VALUES ('502', 'Book Stall', 'Buy 2 books, get 1 free', 'CHANDNI CHOWK', 'The lowest priced book of three is free.', '2019-01-01 00:00:00', '2019-12-31 23:59:59', 'uniqCode', NULL, 'books.png');
INSERT INTO dmrcOfferTable VALUES ('503', 'Snack Bar', 'Free drink with any meal', 'MANDI HOUSE', 'One soft drink free with any meal.', '2098-01-01 00:00:00', '2099-12-31 23:59:59', 'uniqCode', NULL, 'http://api.example/admin/images/placePic/snacks.png');

CREATE TABLE userProfile (userId INTEGER, name TEXT, mobile TEXT, email TEXT, metro TEXT);
CREATE TABLE dmrcSearchByAddress (addID TEXT, addName TEXT, addLat TEXT, addltd TEXT);
INSERT INTO dmrcSearchByAddress VALUES ('1', 'India Gate', '28.6129', '77.2295');

-- Cards: 2 is a favourite, 3 is read, 4 has expired.
CREATE TABLE doyouknow (userId TEXT, dStartDt TEXT, dEndDt TEXT, timeStamp TEXT, dTitle TEXT, dDesc TEXT, isRead TEXT, isFab TEXT);
INSERT INTO doyouknow VALUES ('1', '2019-01-01 00:00:00', '2099-12-31 23:59:59', '2019-03-01 10:00:00', 'Rajiv Chowk', 'Rajiv Chowk, under Connaught Place, is where the Yellow and Blue lines meet.', '0', '0');
INSERT INTO doyouknow VALUES ('2', '2019-01-01 00:00:00', '2099-12-31 23:59:59', '2019-03-05 10:00:00', 'Airport Express', 'The Airport Express runs from New Delhi to Dwarka Sector 21, stopping at Shivaji Stadium, Dhaula Kuan, Delhi Aerocity and IGI Airport.', '0', '1');
INSERT INTO doyouknow VALUES ('3', '2019-01-01 00:00:00', '2099-12-31 23:59:59', '2019-02-20 10:00:00', 'Chandni Chowk', 'Chandni Chowk station is a short walk from the Red Fort and the old city markets.', '1', '0');
INSERT INTO doyouknow VALUES ('4', '2019-01-01 00:00:00', '2019-06-30 23:59:59', '2019-01-15 10:00:00', 'Tokens', 'A token is valid only on the day it is bought, for a journey from the station where it was bought.', '0', '0');

-- A plain schematic of the sample lines (XCord/YCord of dmrcStationInfo are its pixel positions).
CREATE TABLE n2mmetromap (id INTEGER, metromap BLOB);
INSERT INTO n2mmetromap VALUES (1, X'89504E470D0A1A0A0000000D49484452000001E0000001900803000000412843660000000F504C5445FFFFFFFFCC000066CCFF8000333333E91CBD50000003BF4944415478DAEDDDC14EE3401045D186E6FFBF99050A21B2942C1CA3AA57E7AEB28A181F3D677AAC096B49922449922449922449922449922449922449922449922415E9EB6F2E0760015631E0C32B011660011660011660E760E760C002AC927DFCE44200166001166001166001062CC0022CC0022CC0020C588005588005588005183060C0022CC0022CC0022CC080055880055880055880010BB0000BB000EB1DF92A43C002ACCAC08757022CC0022CC0022CC0CEC1CEC180055825F33409B0000BB0000BB0000B3060011660011660011660C0022CC0022CC0022CC0020C58800558800558800518B0000BB0000BB0000B3060C08005588005B855EFFEAAC0EAEF07183060C0BD80EFAFF6F92E7D3F5C8005183060C0800103060CF8F2B6733060C08D7D01A703DF2AFC437A9A94ED0BF80DBE800D18B001033660C0060C78D8800187FB0206ACCEBE8001ABB32FE0E42312E0FC01030E1F30E0F001030E1F30E0F001030EF7050C589D7D010356675FC0C94724C0F903061C3E60C0E103061C3E60C0E103061CEE0B18B03AFB0206ACCEBE80938F4880F3070C387CC080C3070C387CC080C3070C38DC17F029E0195F6558E95DFE79C08001032E0FFCE413F8E10BB73FCF57F3FD2E78972E4724C051C00B7020F0063C0578010E04DE80A7002FC081C02FFE91D239B8FB39187036F0ABA70C80C3813D4D0A7D8A0438CC17B001033660C0060CD880011B30E039BE8001F3050C18305FC08E48800D18B001039E3460C0E103061C3E60C0E1BE8001F3050C18305FC08E48800D18B001039E3460C0E103061C3E60C0E1BE8001F3050C18305FC08E48800D18B001039E3460C0E103061C3E60C0E1BE801FBF620F703AF0020C187037E0C32BC0800103060C183060C0800103760EAEF87B6DFDD95C04C080A703AFDF6749FE7E01183060C0800103060C183060C0F9C0CEC1800103065C364F930003060C183060C0800103060C183060C0800103060C183060C0800103060C183060C0800103060C183060C0800103060C183060C0800103060C183060C0800103060C183060C080010306FCBCF06FA2010C1830E0E6C08757800103060C183060C080CFB5010306DCD877FBCD67D9BE80C37D01A703273F4A9AFE5B57D27DA7036FC0060C982F60BE807D00033660E760BE8027DDA007030FF19D1B5FBE728396018BAFF8CA07B00C98AFDCA0C5576ED0E22B376819305FF1950F6019B0F8CA0D5A7CDDA0C5576ED03260F1155FF90006CC97AFDAF5F09F9F01E703BB22D9C02E4820F0FD155FC0EA0CEC720016600116605D700E7639000BB024499224499224499224499234B66F2FE9504EEED1A92E0000000049454E44AE426082');

COMMIT;
