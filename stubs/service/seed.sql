-- Stands in for the school's web service: its database, loaded by school.service.SchoolService at start.
-- School code BPS. Logins: student riya / riya123 (StudentId 1001, Standard-8 A),
--                          teacher mehta / mehta123 (TeacherId 501, teaches Standard-8 and Standard-9).
-- Dates are computed from today when the seed runs. Ids are text, as the app sends them.

CREATE TABLE Setting(Name TEXT PRIMARY KEY, Value TEXT);
CREATE TABLE School(SchoolId TEXT PRIMARY KEY, SchoolCode TEXT, SchoolName TEXT, Address1 TEXT, Address2 TEXT,
    CityName TEXT, Phone TEXT, Phone2 TEXT, Email TEXT, WebSiteLink TEXT, AppBgImagePath TEXT, LoginLogo TEXT,
    CoverPath TEXT, LogoPath TEXT, HomeWork TEXT, Animation TEXT, Exam TEXT, Attendance TEXT, Gallery TEXT, Fees TEXT,
    TimeTable TEXT, Chat TEXT, ProgressReport TEXT);
CREATE TABLE Standard(StandardId TEXT PRIMARY KEY, SchoolId TEXT, StandardName TEXT, BoardId TEXT, BoardName TEXT,
    MediumId TEXT, MediumName TEXT, RateId TEXT, RateName TEXT, Rate TEXT, IsEnglish TEXT);
CREATE TABLE Division(DivisionId TEXT PRIMARY KEY, StandardId TEXT, Class TEXT);
CREATE TABLE Student(StudentId TEXT PRIMARY KEY, SchoolId TEXT, StandardId TEXT, DivisionId TEXT, RollNo TEXT,
    StudentName TEXT, FatherName TEXT, Address TEXT, Gender TEXT, BirthDate TEXT, Ocupation TEXT, BloodGroup TEXT,
    ImagePath TEXT, UserName TEXT, Password TEXT);
CREATE TABLE Teacher(TeacherId TEXT PRIMARY KEY, SchoolId TEXT, TeacherName TEXT, ImagePath TEXT, Contact TEXT,
    Education TEXT, Experience TEXT, Achievement TEXT, EmailId TEXT, UserName TEXT, Password TEXT);
CREATE TABLE TeacherStandard(TeacherId TEXT, StandardId TEXT);
CREATE TABLE Device(StudentId TEXT, TeacherId TEXT, IMEI TEXT, Registration TEXT, DeviceInfo TEXT);
CREATE TABLE Subject(SubjectId TEXT PRIMARY KEY, StandardId TEXT, SubjectName TEXT, PWKey TEXT, DBPath TEXT);
CREATE TABLE HiddenChapter(SchoolId TEXT, ChapterId TEXT);
CREATE TABLE Holiday(SchoolId TEXT, HolidayDate TEXT, Title TEXT);
CREATE TABLE Attendance(StudentId TEXT, AttendenceDate TEXT, IsPresent TEXT, TeacherId TEXT,
    PRIMARY KEY(StudentId, AttendenceDate));
CREATE TABLE HomeWork(HId INTEGER PRIMARY KEY, TeacherId TEXT, SchoolId TEXT, StandardId TEXT, SubjectId TEXT,
    SubjectName TEXT, Class TEXT, DivisionId TEXT, Details TEXT, HomeWorkDate TEXT, ImagePath TEXT DEFAULT '',
    ImagePath2 TEXT DEFAULT '', ImagePath3 TEXT DEFAULT '', ImagePath4 TEXT DEFAULT '', ImagePath5 TEXT DEFAULT '');
CREATE TABLE Period(DivisionId TEXT, Day TEXT, SrNo INTEGER, SlotTime TEXT, SubjectId TEXT, TeacherId TEXT);
CREATE TABLE Fee(FeeId TEXT PRIMARY KEY, StandardId TEXT, FeeName TEXT, PaymentCycle TEXT, Total INTEGER);
CREATE TABLE FeePayment(StudentId TEXT, FeeId TEXT, Amount INTEGER, PaidDate TEXT);
CREATE TABLE Event(EventId INTEGER PRIMARY KEY, SchoolId TEXT, DisplayText TEXT, EventDate TEXT, EventTime TEXT,
    ImagePath TEXT, PostDate TEXT, YouTubeLink TEXT);
CREATE TABLE EventImage(ImageId INTEGER PRIMARY KEY, EventId TEXT, GalleryImage TEXT);
CREATE TABLE MarkSheet(StudentId TEXT, SubjectId TEXT, ExamDate TEXT, FistTestMark REAL, FistTestOutOfMarkes REAL,
    SecodeTestMark REAL, SecodeTestOutOfMarkes REAL, InternalTestMark REAL, InternalTestOutOfMarkes REAL,
    FinalTestMark REAL, FinalTestOutOfMarkes REAL);
CREATE TABLE ExamResult(ResultId INTEGER PRIMARY KEY, StudentId TEXT, UID TEXT, StandardId TEXT, SubjectId TEXT,
    SubjectName TEXT, LanType TEXT, SubLanType TEXT, Chapter TEXT, ChapterName TEXT, CorrectMarks REAL,
    InCorrectMarks REAL, TotalMarks REAL, CorrectQue INTEGER, InCorrectQue INTEGER, TotalQue INTEGER, Duration TEXT,
    ExamDate TEXT);
-- Marks of an exam: correct answers score, wrong answers cost their negative mark
CREATE VIEW ExamScore AS SELECT *, MAX(0, CorrectQue * CorrectMarks - InCorrectQue * InCorrectMarks) AS Markes
    FROM ExamResult;
CREATE TABLE AddOn(AID INTEGER PRIMARY KEY, TeacherId TEXT, SchoolId TEXT, StandardId TEXT, SubjectId TEXT,
    Title TEXT, VideoLink TEXT, Attachment TEXT, CreatedDate TEXT);
CREATE TABLE Notification(NotificationId INTEGER PRIMARY KEY, SchoolId TEXT, StandardId TEXT, Audience TEXT,
    Content TEXT, PostDate TEXT);

-- DBVersion: version of the content database /Data/Concept.zip; AppVersion: the app version code in /ver.txt
INSERT INTO Setting VALUES ('DBVersion', '1'), ('AppVersion', '42');

INSERT INTO School VALUES ('1', 'BPS', 'Bright Path School', '12 Lake Road', 'Near City Park', 'Vadodara',
    '0265-2345678', '9825012345', 'info@brightpath.school', 'www.brightpath.school', '/Images/School/bg.jpg',
    '/Images/School/logo.png', '/Images/School/cover.jpg', '/Images/School/logo.png',
    'true', 'true', 'true', 'true', 'true', 'true', 'true', 'false', 'true');

INSERT INTO Standard VALUES
    ('1', '1', 'Standard-8', '1', 'CBSE', '1', 'English Medium', '1', 'Yearly', '0', 'true'),
    ('2', '1', 'Standard-9', '1', 'CBSE', '1', 'English Medium', '1', 'Yearly', '0', 'true');
INSERT INTO Division VALUES ('11', '1', 'A'), ('12', '1', 'B'), ('21', '2', 'A'), ('22', '2', 'B');

INSERT INTO Student VALUES
    ('1001', '1', '1', '11', '1', 'Riya Shah', 'Nilesh Shah', '4 Alkapuri, Vadodara', 'Female', '2012-05-14', '', 'B+',
     '/Images/Students/1001.jpg', 'riya', 'riya123'),
    ('1002', '1', '1', '11', '2', 'Aarav Patel', 'Kiran Patel', '18 Gotri Road, Vadodara', 'Male', '2012-08-02', '',
     'O+', '/Images/Students/1002.jpg', NULL, NULL),
    ('1003', '1', '1', '11', '3', 'Diya Joshi', 'Manish Joshi', '7 Karelibaug, Vadodara', 'Female', '2012-01-23', '',
     'A+', '/Images/Students/1003.jpg', NULL, NULL),
    ('1004', '1', '1', '12', '1', 'Kabir Desai', 'Rakesh Desai', '3 Manjalpur, Vadodara', 'Male', '2012-11-30', '',
     'AB+', '/Images/Students/1004.jpg', NULL, NULL),
    ('1005', '1', '2', '21', '1', 'Meera Nair', 'Suresh Nair', '22 Fatehgunj, Vadodara', 'Female', '2011-03-09', '',
     'B-', '/Images/Students/1005.jpg', NULL, NULL);

INSERT INTO Teacher VALUES
    ('501', '1', 'Anil Mehta', '/Images/Teachers/501.jpg', '9898012345', 'M.Sc., B.Ed.', '12 years',
     'Best Teacher Award', 'anil.mehta@brightpath.school', 'mehta', 'mehta123'),
    ('502', '1', 'Sunita Rao', '/Images/Teachers/502.jpg', '9898054321', 'M.A., B.Ed.', '8 years', '',
     'sunita.rao@brightpath.school', NULL, NULL);
INSERT INTO TeacherStandard VALUES ('501', '1'), ('501', '2'), ('502', '1'), ('502', '2');

-- DBPath: where the subject's exam database is served (built from exam.sql)
INSERT INTO Subject VALUES
    ('101', '1', 'Mathematics', 'M8K101', 'ExamDB/Maths8'),
    ('102', '1', 'Science', 'S8K102', 'ExamDB/Science8'),
    ('103', '1', 'English', 'E8K103', 'Path Not Set'),
    ('201', '2', 'Mathematics', 'M9K201', 'ExamDB/Maths9'),
    ('202', '2', 'Science', 'S9K202', 'Path Not Set');
INSERT INTO HiddenChapter VALUES ('1', '1013');

INSERT INTO Holiday VALUES
    ('1', date('now', 'localtime', 'start of month', '+9 days'), 'Founders Day'),
    ('1', date('now', 'localtime', 'start of month', '+25 days'), 'Festival'),
    ('1', date('now', 'localtime', 'start of month', '-1 month', '+14 days'), 'Independence Day');

-- Attendance from the first of last month up to yesterday, school days only; each student is absent now and then
WITH RECURSIVE day(d) AS (SELECT date('now', 'localtime', 'start of month', '-1 month')
    UNION ALL SELECT date(d, '+1 day') FROM day WHERE d < date('now', 'localtime', '-1 day'))
INSERT INTO Attendance SELECT s.StudentId, day.d,
    CASE WHEN (CAST(strftime('%d', day.d) AS INTEGER) + CAST(s.StudentId AS INTEGER)) % 6 = 0 THEN '0' ELSE '1' END, '501'
    FROM day, Student s
    WHERE strftime('%w', day.d) <> '0' AND day.d NOT IN (SELECT HolidayDate FROM Holiday);

INSERT INTO HomeWork(TeacherId, SchoolId, StandardId, SubjectId, SubjectName, Class, DivisionId, Details,
        HomeWorkDate, ImagePath, ImagePath2) VALUES
    ('501', '1', '1', '101', 'Mathematics', 'A', '11', 'Exercise 3.2: solve questions 1 to 10.',
     date('now', 'localtime'), '/Uploads/Files/maths_3_2.pdf', ''),
    ('501', '1', '1', '102', 'Science', 'All', '0', 'Draw and label a plant cell.',
     date('now', 'localtime'), '/Uploads/Images/plant_cell.jpg', '/Uploads/Files/cell_notes.pdf'),
    ('502', '1', '1', '103', 'English', 'B', '12', 'Write a letter to your friend about your holidays.',
     date('now', 'localtime'), '', ''),
    ('501', '1', '1', '101', 'Mathematics', 'A', '11', 'Learn the rules of integers.',
     date('now', 'localtime', '-1 day'), '', ''),
    ('501', '1', '2', '201', 'Mathematics', 'A', '21', 'Exercise 2.1: factorise the polynomials.',
     date('now', 'localtime'), '', '');

-- Time table: three periods a day for 8-A, two later periods for 9-A
WITH day(Day, n) AS (VALUES ('Monday', 1), ('Tuesday', 2), ('Wednesday', 3), ('Thursday', 4), ('Friday', 5),
        ('Saturday', 6)),
    slot(SrNo, SlotTime) AS (VALUES (1, '08:00 - 08:45'), (2, '08:45 - 09:30'), (3, '09:45 - 10:30'))
INSERT INTO Period SELECT '11', Day, SrNo, SlotTime, CAST(101 + (n + SrNo) % 3 AS TEXT),
    CASE (n + SrNo) % 3 WHEN 2 THEN '502' ELSE '501' END FROM day, slot;
WITH day(Day, n) AS (VALUES ('Monday', 1), ('Tuesday', 2), ('Wednesday', 3), ('Thursday', 4), ('Friday', 5),
        ('Saturday', 6)),
    slot(SrNo, SlotTime) AS (VALUES (4, '10:30 - 11:15'), (5, '11:15 - 12:00'))
INSERT INTO Period SELECT '21', Day, SrNo, SlotTime, CAST(201 + (n + SrNo) % 2 AS TEXT),
    CASE (n + SrNo) % 2 WHEN 0 THEN '501' ELSE '502' END FROM day, slot;

INSERT INTO Fee VALUES
    ('1', '1', 'Tuition Fee', 'Quarterly', 24000), ('2', '1', 'Transport Fee', 'Monthly', 9000),
    ('3', '1', 'Exam Fee', 'Yearly', 1500), ('4', '2', 'Tuition Fee', 'Quarterly', 26000);
INSERT INTO FeePayment VALUES
    ('1001', '1', 12000, date('now', 'localtime', '-60 days')), ('1001', '1', 6000, date('now', 'localtime', '-5 days')),
    ('1001', '2', 9000, date('now', 'localtime', '-60 days')), ('1002', '1', 24000, date('now', 'localtime', '-30 days'));

INSERT INTO Event(EventId, SchoolId, DisplayText, EventDate, EventTime, ImagePath, PostDate, YouTubeLink) VALUES
    (1, '1', 'Annual Day Celebration', date('now', 'localtime', '-10 days'), '05:00 PM', '/Images/Events/annual_day.jpg',
     date('now', 'localtime', '-20 days'), 'https://www.youtube.com/watch?v=annualday'),
    (2, '1', 'Science Fair', date('now', 'localtime', '-30 days'), '10:00 AM', '/Images/Events/science_fair.jpg',
     date('now', 'localtime', '-35 days'), ''),
    (3, '1', 'Sports Day', date('now', 'localtime', '+7 days'), '08:00 AM', '/Images/Events/sports_day.jpg',
     date('now', 'localtime', '-2 days'), '');
INSERT INTO EventImage(EventId, GalleryImage) VALUES
    ('1', '/Images/Gallery/annual_day_1.jpg'), ('1', '/Images/Gallery/annual_day_2.jpg'),
    ('1', '/Images/Gallery/annual_day_3.jpg'), ('2', '/Images/Gallery/science_fair_1.jpg'),
    ('2', '/Images/Gallery/science_fair_2.jpg'), ('3', '/Images/Gallery/sports_day_1.jpg'),
    ('3', '/Images/Gallery/sports_day_2.jpg');

INSERT INTO MarkSheet VALUES
    ('1001', '101', date('now', 'localtime', '-40 days'), 22, 25, 20, 25, 18, 20, 71, 80),
    ('1001', '102', date('now', 'localtime', '-38 days'), 19, 25, 21, 25, 17, 20, 64, 80),
    ('1001', '103', date('now', 'localtime', '-36 days'), 23, 25, 24, 25, 19, 20, 70, 80),
    ('1002', '101', date('now', 'localtime', '-40 days'), 15, 25, 17, 25, 14, 20, 52, 80);

INSERT INTO ExamResult(StudentId, UID, StandardId, SubjectId, SubjectName, LanType, SubLanType, Chapter, ChapterName,
        CorrectMarks, InCorrectMarks, TotalMarks, CorrectQue, InCorrectQue, TotalQue, Duration, ExamDate) VALUES
    ('1001', 'R1', '1', '101', 'Mathematics', 'E', 'E', '''1011''', 'Integers', 1, 0, 10, 6, 3, 10, '10',
     date('now', 'localtime', '-21 days')),
    ('1001', 'R2', '1', '101', 'Mathematics', 'E', 'E', '''1012''', 'Fractions', 1, 0, 10, 8, 2, 10, '10',
     date('now', 'localtime', '-14 days')),
    ('1001', 'R3', '1', '101', 'Mathematics', 'E', 'E', '''1011'',''1012''', 'Integers,Fractions', 2, 0.5, 20, 9, 1,
     10, '15', date('now', 'localtime', '-7 days')),
    ('1001', 'R4', '1', '102', 'Science', 'E', 'E', '''1021''', 'The Cell', 1, 0, 10, 5, 5, 10, '10',
     date('now', 'localtime', '-12 days')),
    ('1001', 'R5', '1', '102', 'Science', 'E', 'E', '''1022''', 'Force and Pressure', 1, 0, 10, 7, 2, 10, '10',
     date('now', 'localtime', '-3 days')),
    ('1002', 'R6', '1', '101', 'Mathematics', 'E', 'E', '''1011''', 'Integers', 1, 0, 10, 4, 6, 10, '10',
     date('now', 'localtime', '-9 days')),
    ('1002', 'R7', '1', '102', 'Science', 'E', 'E', '''1021''', 'The Cell', 1, 0, 10, 9, 1, 10, '10',
     date('now', 'localtime', '-4 days'));

INSERT INTO AddOn(TeacherId, SchoolId, StandardId, SubjectId, Title, VideoLink, Attachment, CreatedDate) VALUES
    ('501', '1', '1', '101', 'Integers on the number line', 'https://www.youtube.com/watch?v=integers', '',
     date('now', 'localtime', '-6 days')),
    ('501', '1', '1', '101', 'Fractions worksheet', '', '/Uploads/Files/fractions_worksheet.pdf',
     date('now', 'localtime', '-4 days')),
    ('501', '1', '1', '101', 'Algebra chart', '', '/Uploads/Images/algebra_chart.jpg',
     date('now', 'localtime', '-2 days')),
    ('501', '1', '1', '102', 'Parts of a cell', 'https://www.youtube.com/watch?v=cells', '/Uploads/Images/cell_parts.jpg',
     date('now', 'localtime', '-1 day'));

INSERT INTO Notification(SchoolId, StandardId, Audience, Content, PostDate) VALUES
    ('1', NULL, 'All', 'School remains closed on Founders Day.', date('now', 'localtime', '-3 days')),
    ('1', '1', 'Students', 'Standard-8: bring your science project file on Monday.', date('now', 'localtime', '-2 days')),
    ('1', '2', 'Students', 'Standard-9: unit test timetable is on the notice board.', date('now', 'localtime', '-2 days')),
    ('1', NULL, 'Teachers', 'Staff meeting in the library at 2 PM on Friday.', date('now', 'localtime', '-1 day')),
    ('1', NULL, 'All', 'Sports Day practice starts next week.', date('now', 'localtime'));
