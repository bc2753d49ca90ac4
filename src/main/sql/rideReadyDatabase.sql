-- The bundled database (asset rideReadyDatabase.mp3): its schema and a small sample content.
-- The build turns this text into the asset with sqlite3.

CREATE TABLE ZTBLSETTINGS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZSNAME VARCHAR, ZSVALUE VARCHAR);
CREATE TABLE ZGROUPS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZGROUPID INTEGER, ZISAVAILABLE INTEGER, ZGROUPNAME VARCHAR, ZPURCHASESID VARCHAR);
CREATE TABLE ZIMAGES (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZID VARCHAR, ZGROUPID INTEGER, ZDESC VARCHAR, ZBINIMAGE BLOB);
CREATE TABLE ZTESTS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZTESTID INTEGER, ZGROUPID INTEGER, ZGROUP INTEGER, ZTESTNAME VARCHAR);
CREATE TABLE ZCHAPTERS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZCHAPTERID INTEGER, ZSORTBY INTEGER, ZCHAPTERNAME VARCHAR);
CREATE TABLE ZQUESTIONS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZQUESTIONID INTEGER, ZISMULTICHOICE INTEGER, ZISFLAGGED INTEGER, ZQUESTIONTEXT VARCHAR);
CREATE TABLE ZQUESTIONSTESTS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZQUESTIONID INTEGER, ZTESTID INTEGER, ZLINKCHAPTER INTEGER, ZSORTBY INTEGER);
CREATE TABLE ZANSWERS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZANSWERID INTEGER, ZQUESTIONID INTEGER, ZISCORRECT INTEGER, ZANSWERTEXT VARCHAR);
CREATE TABLE ZQUESTIONSAIRS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZQUESTIONID INTEGER, ZAIRCRAFTID INTEGER, ZANSWERTEXT VARCHAR);
CREATE TABLE ZTEXTCONST (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZCONSTNAME VARCHAR, ZCONSTVALUE VARCHAR);
CREATE TABLE ZAIRS (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZAIRID INTEGER, ZlASTMOD VARCHAR, ZAIRNAME VARCHAR);
CREATE TABLE ZVARIABLES (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER, Z_OPT INTEGER, ZAIRID INTEGER, ZVARID INTEGER, ZAIRCRAFT INTEGER, ZLASTMOD VARCHAR, ZVARNAME VARCHAR, ZVARVALUE VARCHAR);

INSERT INTO ZTBLSETTINGS VALUES
  (1, 1, 1, 'AppVersionName', 'AC'),
  (2, 1, 1, 'GroupID', '5'),
  (3, 1, 1, 'AppUpdateUrl', 'http://updates.example/orel/getupdates.asp'),
  (4, 1, 1, 'DateOfRelease', '2014-01-01 10:00');

-- Group 6 is not available. Purchase ids are set by DatabaseHelper.correctDataBase().
INSERT INTO ZGROUPS VALUES
  (1, 2, 1, 1, 1, 'Learjet 25', ''),
  (2, 2, 1, 2, 1, 'Learjet 35', ''),
  (3, 2, 1, 3, 1, 'CRJ 200', ''),
  (5, 2, 1, 5, 1, 'Saab 340', ''),
  (6, 2, 1, 6, 0, 'King Air 200', '');

INSERT INTO ZIMAGES VALUES
  (1, 3, 1, 'Y', 0, 'MAINMENUYEAR', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d36394eb78ca400a602249f5a80622010066e1019bf775c5880000000049454e44ae426082'),
  (2, 3, 1, 'B1', 1, 'mobiledevicebg', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d363745ee0ce400a602249f5a806220100d3cf013a19cef31a0000000049454e44ae426082'),
  (3, 3, 1, 'B2', 2, 'mobiledevicebg', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000154944415418d363fcddc3401260224df9a806e20000628b0197006f47ed0000000049454e44ae426082'),
  (4, 3, 1, 'B3', 3, 'mobiledevicebg', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d363ec5359c5400a602249f5a8062201001ff2016c40a4de9d0000000049454e44ae426082'),
  (5, 3, 1, 'B5', 5, 'mobiledevicebg', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d3637c6a69ca400a602249f5a80622010013080163973359900000000049454e44ae426082'),
  (6, 3, 1, 'N1', 1, 'settingsname', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d363645873908114c04492ea510d4402003933017d480bf5240000000049454e44ae426082'),
  (7, 3, 1, 'N2', 2, 'settingsname', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d363fc7bc3948114c04492ea510d44020029f9021a1caca1700000000049454e44ae426082'),
  (8, 3, 1, 'N3', 3, 'settingsname', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d363ccf5716420053091a47a54039100008adf010aafae79a70000000049454e44ae426082'),
  (9, 3, 1, 'N5', 5, 'settingsname', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d363b4f45ccd400a602249f5a806220100d7f3013d2ca6fe900000000049454e44ae426082'),
  (10, 3, 1, '1', 0, 'picture 1', X'89504e470d0a1a0a0000000d49484452000000100000000808020000007f14e8c0000000164944415418d363bc219dc0400a602249f5a80622010012d0016365d5f5730000000049454e44ae426082');

-- A group's test has the group's id; group 1 has a second test.
INSERT INTO ZTESTS VALUES
  (1, 4, 1, 1, 1, 1, 'Learjet 25 Oral'),
  (2, 4, 1, 2, 2, 2, 'Learjet 35 Oral'),
  (3, 4, 1, 3, 3, 3, 'CRJ 200 Oral'),
  (5, 4, 1, 5, 5, 5, 'Saab 340 Oral'),
  (11, 4, 1, 11, 1, 1, 'Learjet 25 Checkride');

INSERT INTO ZCHAPTERS VALUES
  (51, 5, 1, 51, 1, 'Systems'),
  (52, 5, 1, 52, 2, 'Limitations'),
  (11, 5, 1, 11, 1, 'Electrical'),
  (12, 5, 1, 12, 2, 'Fuel'),
  (21, 5, 1, 21, 1, 'Hydraulics'),
  (22, 5, 1, 22, 2, 'Powerplant'),
  (31, 5, 1, 31, 1, 'Flight controls'),
  (32, 5, 1, 32, 2, 'Emergencies'),
  (111, 5, 1, 111, 1, 'Procedures'),
  (112, 5, 1, 112, 2, 'Performance');

-- Saab 340, Systems: 40 flash cards (500 to 539); card 500 shows picture 1.
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 39)
INSERT INTO ZQUESTIONS SELECT 500 + i, 6, 1, 500 + i, 0, 0,
  CASE WHEN i = 0 THEN 'Which light shows the generator is off line? {{IMAGE1}}'
       WHEN i = 3 THEN 'What is Vx of the $AIRCRAFT$?'
       WHEN i = 5 THEN 'What is Va of the $AIRCRAFT$?'
       WHEN i % 10 = 1 THEN 'What drives hydraulic pump ' || i || '?'
       ELSE 'Systems question ' || i || ': what does %LEFT% switch ' || i || ' do?' END FROM n;
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 39)
INSERT INTO ZANSWERS SELECT 500 + i, 7, 1, 500 + i, 500 + i, 1,
  CASE WHEN i = 2 THEN 'It holds cabin pressure.' WHEN i = 3 THEN 'Vx is $VX$ knots.'
       WHEN i = 5 THEN 'Va is $VA$ knots.' ELSE 'Systems answer ' || i || '.' END FROM n;
WITH RECURSIVE n(i) AS (SELECT 0 UNION ALL SELECT i + 1 FROM n WHERE i < 39)
INSERT INTO ZQUESTIONSTESTS SELECT 500 + i, 8, 1, 500 + i, 5, 51, i + 1 FROM n;

-- Saab 340, Limitations: three multiple-choice cards (540 to 542), three answers each.
INSERT INTO ZQUESTIONS VALUES
  (540, 6, 1, 540, 1, 0, 'What is the maximum operating altitude?'),
  (541, 6, 1, 541, 1, 0, 'What is the maximum crosswind for take off?'),
  (542, 6, 1, 542, 1, 0, 'What is the maximum fuel imbalance?');
INSERT INTO ZANSWERS VALUES
  (5401, 7, 1, 5401, 540, 1, '25000 ft'), (5402, 7, 1, 5402, 540, 0, '31000 ft'), (5403, 7, 1, 5403, 540, 0, '18000 ft'),
  (5411, 7, 1, 5411, 541, 0, '20 kt'), (5412, 7, 1, 5412, 541, 1, '35 kt'), (5413, 7, 1, 5413, 541, 0, '45 kt'),
  (5421, 7, 1, 5421, 542, 0, '100 lb'), (5422, 7, 1, 5422, 542, 0, '400 lb'), (5423, 7, 1, 5423, 542, 1, '800 lb');
INSERT INTO ZQUESTIONSTESTS VALUES
  (540, 8, 1, 540, 5, 52, 41), (541, 8, 1, 541, 5, 52, 42), (542, 8, 1, 542, 5, 52, 43);

-- The other groups' tests: two flash cards in each chapter.
WITH RECURSIVE c(chapter, test) AS (VALUES (11, 1), (12, 1), (21, 2), (22, 2), (31, 3), (32, 3), (111, 11), (112, 11)),
  n(i) AS (VALUES (0), (1))
INSERT INTO ZQUESTIONS SELECT chapter * 10 + i, 6, 1, chapter * 10 + i, 0, 0,
  'Question ' || (i + 1) || ' on chapter ' || chapter || '?' FROM c, n;
WITH RECURSIVE c(chapter, test) AS (VALUES (11, 1), (12, 1), (21, 2), (22, 2), (31, 3), (32, 3), (111, 11), (112, 11)),
  n(i) AS (VALUES (0), (1))
INSERT INTO ZANSWERS SELECT chapter * 10 + i, 7, 1, chapter * 10 + i, chapter * 10 + i, 1,
  'Answer ' || (i + 1) || ' on chapter ' || chapter || '.' FROM c, n;
WITH RECURSIVE c(chapter, test) AS (VALUES (11, 1), (12, 1), (21, 2), (22, 2), (31, 3), (32, 3), (111, 11), (112, 11)),
  n(i) AS (VALUES (0), (1))
INSERT INTO ZQUESTIONSTESTS SELECT chapter * 10 + i, 8, 1, chapter * 10 + i, test, chapter, chapter * 10 + i FROM c, n;

-- The other build reads answers per aircraft: every Saab 340 card has its correct one for
-- aircraft 1, card 506 one for aircraft 2, and card 503 one for every aircraft of group 5.
INSERT INTO ZQUESTIONSAIRS SELECT ZQUESTIONID, 9, 1, ZQUESTIONID, 1, ZANSWERTEXT FROM ZANSWERS
  WHERE ZQUESTIONID BETWEEN 500 AND 542 AND ZISCORRECT = 1;
INSERT INTO ZQUESTIONSAIRS VALUES (1506, 9, 1, 506, 2, 'Systems answer 6.');
WITH a(air) AS (VALUES (2), (3), (4), (5), (6), (7), (8), (20), (22), (24), (25), (26), (27))
INSERT INTO ZQUESTIONSAIRS SELECT 5030 + air, 9, 1, 503, air, 'Vx is $VX$ knots.' FROM a;

INSERT INTO ZTEXTCONST VALUES
  (1, 10, 1, 'IPTEXT_AC_HELP_ANDROID', '<h2>AirCards help</h2><p>Choose an aircraft, pick the topics and study the cards.</p>__LOGO__'),
  (2, 10, 1, 'IPTEXT_RR_CUSTOM_AIRCRAFT_WARNING', '<h2>Custom aircraft</h2><p>Check every figure against your aircraft''s handbook.</p>'),
  (3, 10, 1, 'IPTEXT_RR_IOS_ABOUT_HELP', '<h2>RideReady help</h2><p>Choose a test, the options and the topics.</p>');

INSERT INTO ZAIRS VALUES
  (1, 11, 1, 1, '2014-01-01', 'Piper Warrior II PA-28-161'),
  (2, 11, 1, 2, '2014-01-01', 'Cessna 150'),
  (3, 11, 1, 3, '2014-01-01', 'Cessna 152'),
  (4, 11, 1, 4, '2014-01-01', 'Cessna 172N'),
  (5, 11, 1, 5, '2014-01-01', 'Cessna 172SP'),
  (6, 11, 1, 6, '2014-01-01', 'Cessna 172RG'),
  (7, 11, 1, 7, '2014-01-01', 'Piper Arrow II PA-28R-200'),
  (8, 11, 1, 8, '2014-01-01', 'Diamond Katana DA20-A1'),
  (9, 11, 1, 9, '2014-01-01', 'Piper Seminole'),
  (10, 11, 1, 10, '2014-01-01', 'Piper Twin Comanche'),
  (11, 11, 1, 11, '2014-01-01', 'Piper Seneca'),
  (12, 11, 1, 12, '2014-01-01', 'Cessna 310'),
  (13, 11, 1, 13, '2014-01-01', 'Beech Duchess'),
  (20, 11, 1, 20, '2014-01-01', 'Piper Archer II PA-28-180'),
  (21, 11, 1, 21, '2014-01-01', 'Piper Archer II PA-28-181'),
  (22, 11, 1, 22, '2014-01-01', 'Diamond Star DA40'),
  (23, 11, 1, 23, '2014-01-01', 'Diamond DA42 Twin Star'),
  (24, 11, 1, 24, '2014-01-01', 'Cirrus SR20'),
  (25, 11, 1, 25, '2014-01-01', 'Cirrus SR22'),
  (26, 11, 1, 26, '2014-01-01', 'Cessna 162'),
  (27, 11, 1, 27, '2014-01-01', 'Cessna 182Q');

INSERT INTO ZVARIABLES VALUES
  (1, 12, 1, 1, 1, 1, '2014-01-01', '$KNOTS$', '1'),
  (2, 12, 1, 1, 2, 1, '2014-01-01', '$ME$', '0'),
  (3, 12, 1, 1, 3, 1, '2014-01-01', '$FLAPS$', '1'),
  (4, 12, 1, 1, 4, 1, '2014-01-01', '$RG$', '0'),
  (5, 12, 1, 1, 5, 1, '2014-01-01', '$VX$', '63'),
  (6, 12, 1, 1, 6, 1, '2014-01-01', '$VY$', '79'),
  (7, 12, 1, 1, 7, 1, '2014-01-01', '$VFE$', '103'),
  (8, 12, 1, 1, 8, 1, '2014-01-01', '$VNE$', '160'),
  (9, 12, 1, 1, 9, 1, '2014-01-01', '$ENGINE$', 'Lycoming O-320'),
  (10, 12, 1, 1, 10, 1, '2014-01-01', '$HP$', '160');

-- Every other aircraft has the four switches the customisation screens read, set as aircraft 1's.
INSERT INTO ZVARIABLES SELECT a.ZAIRID * 10 + v.ZVARID, 12, 1, a.ZAIRID, a.ZAIRID * 10 + v.ZVARID, a.ZAIRID,
  v.ZLASTMOD, v.ZVARNAME, v.ZVARVALUE FROM ZAIRS a, ZVARIABLES v WHERE v.ZAIRCRAFT = 1 AND v.ZVARID <= 4 AND a.ZAIRID <> 1;
