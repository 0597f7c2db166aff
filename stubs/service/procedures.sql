-- Stands in for the school's web service: its procedures, run by school.service.SchoolService over seed.sql's tables.
-- "-- @name" starts a procedure; its statements run in order, :Name is the parameter of that (trimmed) name
-- (NULL when not sent; dates y-M-d are sent as yyyy-MM-dd). The reply is the first SELECT that returns rows:
-- {"ECOUNT":[rows]}, or, when its only column is Reply, that text.

-- @storeApp_GetSchool
SELECT AppBgImagePath, LoginLogo, SchoolName, Email, Phone, Phone2, WebSiteLink FROM School WHERE SchoolCode = :SchoolCode;

-- @storeApp_StudentLogin
SELECT s.StudentId, s.SchoolId, s.StandardId, st.StandardName, s.DivisionId, d.Class, s.RollNo, s.StudentName,
    s.FatherName, s.Address, s.Gender, s.BirthDate, s.ImagePath, s.UserName, s.Password,
    (SELECT COUNT(*) FROM Device WHERE StudentId = s.StudentId) AS ProfileCount,
    sc.SchoolName, sc.Address1 AS SchoolAddress1, sc.Address2 AS SchoolAddress2, sc.CityName AS SchoolCityName,
    sc.Phone AS SchoolPhone, sc.Phone2 AS SchoolPhone2, sc.Email AS SchoolEmail, sc.WebSiteLink,
    sc.CoverPath AS SchoolCoverPath, sc.LogoPath AS SchoolLogoPath
FROM Student s JOIN School sc ON sc.SchoolId = s.SchoolId JOIN Standard st ON st.StandardId = s.StandardId
    JOIN Division d ON d.DivisionId = s.DivisionId
WHERE s.UserName = :UserName AND s.Password = :Password AND sc.SchoolCode = :SchoolCode;
SELECT 'Invalid user name or password' AS Result;

-- @storeApp_TeacherLogin
SELECT t.TeacherId, t.SchoolId, t.TeacherName, t.ImagePath, t.Contact, t.Education, t.Experience, t.Achievement,
    t.EmailId, t.UserName, t.Password, (SELECT COUNT(*) FROM Device WHERE TeacherId = t.TeacherId) AS ProfileCount,
    sc.SchoolName, sc.Address1 AS SchoolAddress1, sc.Address2 AS SchoolAddress2, sc.CityName AS SchoolCityName,
    sc.Phone AS SchoolPhone, sc.Phone2 AS SchoolPhone2, sc.Email AS SchoolEmail, sc.WebSiteLink,
    sc.CoverPath AS SchoolCoverPath, sc.LogoPath AS SchoolLogoPath
FROM Teacher t JOIN School sc ON sc.SchoolId = t.SchoolId
WHERE t.UserName = :UserName AND t.Password = :Password AND sc.SchoolCode = :SchoolCode;
SELECT 'Invalid user name or password' AS Result;

-- @storeApp_StudentReg
SELECT CASE WHEN EXISTS (SELECT 1 FROM Device WHERE IMEI = :IMEI AND (StudentId = :StudentId OR TeacherId = :TeacherId))
    THEN 'old device' ELSE 'new device' END AS Reply;
INSERT INTO Device(StudentId, TeacherId, IMEI, Registration) SELECT :StudentId, :TeacherId, :IMEI, :Registration
    WHERE NOT EXISTS (SELECT 1 FROM Device WHERE IMEI = :IMEI AND (StudentId = :StudentId OR TeacherId = :TeacherId));

-- @storeApp_StudentRegNew
INSERT INTO Device(StudentId, TeacherId, IMEI, Registration) SELECT :StudentId, :TeacherId, :IMEI, :Registration
    WHERE NOT EXISTS (SELECT 1 FROM Device WHERE IMEI = :IMEI AND (StudentId = :StudentId OR TeacherId = :TeacherId));
UPDATE Device SET Registration = :Registration WHERE IMEI = :IMEI AND (StudentId = :StudentId OR TeacherId = :TeacherId);
SELECT 'Registration saved successfully' AS Reply;

-- @storeApp_UserExistance
UPDATE Device SET DeviceInfo = :DeviceInfo WHERE IMEI = :IMEI AND (StudentId = :StudentId OR TeacherId = :TeacherId);
SELECT CASE WHEN EXISTS (SELECT 1 FROM Student WHERE StudentId = :StudentId)
    OR EXISTS (SELECT 1 FROM Teacher WHERE TeacherId = :TeacherId) THEN 'true' ELSE 'false' END AS IsExist;

-- @storeApp_GetHiddenChapter
SELECT h.ChapterId FROM HiddenChapter h JOIN School s ON s.SchoolId = h.SchoolId WHERE s.SchoolCode = :SchoolCode;

-- @storeApp_GetSchoolMenu
SELECT HomeWork, Animation, Exam, Attendance, Gallery, Fees, TimeTable, Chat, ProgressReport FROM School
WHERE SchoolId = :SchoolId;

-- @storeApp_GetVersion
SELECT Value AS Ver FROM Setting WHERE Name = 'DBVersion';

-- @storeApp_GetStandard
SELECT st.StandardId, st.StandardName, st.BoardId, st.BoardName, st.MediumId, st.MediumName, st.Rate, st.RateName,
    st.RateId, st.IsEnglish
FROM Standard st JOIN TeacherStandard ts ON ts.StandardId = st.StandardId
WHERE st.SchoolId = :SchoolId AND ts.TeacherId = :TeacherId ORDER BY st.StandardId;

-- @storeApp_GetClassList
SELECT d.Class, d.DivisionId FROM Division d JOIN Standard st ON st.StandardId = d.StandardId
WHERE st.SchoolId = :SchoolId AND d.StandardId = :StandardId ORDER BY d.Class;

-- @storeApp_StudentUpdateProfile
UPDATE Student SET Address = :Address, StudentName = :StudentName, FatherName = :FatherName, Ocupation = :Ocupation,
    BloodGroup = :BloodGroup, BirthDate = :BirthDate, Gender = :Gender, ImagePath = :ImagePath
WHERE StudentId = :StudentId;
SELECT CASE WHEN changes() > 0 THEN 'Profile updated successfully' ELSE 'Student not found' END AS Reply;

-- @storeApp_TeacherUpdateProfile
UPDATE Teacher SET TeacherName = :TeacherName, Contact = :Contact, Education = :Education, Experience = :Experience,
    Achievement = :Achievement, EmailId = :EmailId, ImagePath = :ImagePath
WHERE TeacherId = :TeacherId;
SELECT CASE WHEN changes() > 0 THEN 'Profile updated successfully' ELSE 'Teacher not found' END AS Reply;

-- @storeApp_ChangePassword
UPDATE Student SET Password = :Password WHERE StudentId = :StudentId AND SchoolId = :SchoolId;
UPDATE Teacher SET Password = :Password WHERE TeacherId = :TeacherId AND SchoolId = :SchoolId;
SELECT CASE WHEN EXISTS (SELECT 1 FROM Student WHERE StudentId = :StudentId AND SchoolId = :SchoolId)
    OR EXISTS (SELECT 1 FROM Teacher WHERE TeacherId = :TeacherId AND SchoolId = :SchoolId)
    THEN 'Password changed successfully' ELSE 'User not found' END AS Reply;

-- @storeApp_GetAttendence
-- A student's month as one row Day1..Day31 ("1" present, "0" absent, "" no record); for a teacher, a class on a day
WITH RECURSIVE day(n) AS (SELECT 1 UNION ALL SELECT n + 1 FROM day WHERE n < 31)
SELECT '{"ECOUNT":[' || json_group_object('Day' || n, COALESCE((SELECT IsPresent FROM Attendance
        WHERE StudentId = :StudentId AND AttendenceDate = date(:StartDate, '+' || (n - 1) || ' days')
            AND AttendenceDate <= :EndDate), '')) || ']}' AS Reply
FROM day HAVING :StudentId IS NOT NULL;
SELECT s.StudentId, s.StudentName, COALESCE(a.IsPresent, '') AS IsPresent, s.RollNo
FROM Student s JOIN Division d ON d.DivisionId = s.DivisionId
    LEFT JOIN Attendance a ON a.StudentId = s.StudentId AND a.AttendenceDate = :StartDate
WHERE :StudentId IS NULL AND s.SchoolId = :SchoolId AND s.StandardId = :StandardId AND d.Class = :Class
ORDER BY CAST(s.RollNo AS INTEGER);

-- @storeApp_GetIsHoliday
SELECT HolidayDate FROM Holiday WHERE SchoolId = :SchoolId AND HolidayDate BETWEEN :StartDate AND :EndDate
ORDER BY HolidayDate;

-- @storeApp_GetStudentListByTeacher
SELECT s.StudentName, s.StudentId, s.RollNo FROM Student s JOIN Division d ON d.DivisionId = s.DivisionId
WHERE s.StandardId = :StandardId AND d.Class = :Class
    AND s.StandardId IN (SELECT StandardId FROM TeacherStandard WHERE TeacherId = :TeacherId)
ORDER BY CAST(s.RollNo AS INTEGER);

-- @storeApp_SaveAttendence
-- StudentId "id#id#..", IsPresent "1#0#..": the n-th mark belongs to the n-th student
INSERT OR REPLACE INTO Attendance(StudentId, AttendenceDate, IsPresent, TeacherId)
SELECT s.value, :AttendenceDate, p.value, :TeacherId
FROM json_each('["' || replace(:StudentId, '#', '","') || '"]') s
    JOIN json_each('["' || replace(:IsPresent, '#', '","') || '"]') p ON p.key = s.key
WHERE s.value IN (SELECT StudentId FROM Student WHERE SchoolId = :SchoolId);
SELECT CASE WHEN changes() > 0 THEN 'Attendance saved successfully' ELSE 'No student found' END AS Reply;

-- @storeApp_GetHomeWork
-- Class "All" (teacher) lists every class; homework for class "All" is every class's
SELECT h.HId, COALESCE(:StudentId, '') AS StudentId, h.TeacherId, h.SchoolId, h.StandardId, h.SubjectId, h.Details,
    h.HomeWorkDate, t.TeacherName, h.SubjectName, h.ImagePath, h.ImagePath2, h.ImagePath3, h.ImagePath4, h.ImagePath5
FROM HomeWork h JOIN Teacher t ON t.TeacherId = h.TeacherId
WHERE h.SchoolId = :SchoolId AND h.StandardId = :StandardId AND h.HomeWorkDate = :Date
    AND (:TeacherId IS NULL OR h.TeacherId = :TeacherId) AND (:Class = 'All' OR h.Class IN (:Class, 'All'))
ORDER BY h.HId;

-- @storeApp_HomeWork
INSERT INTO HomeWork(TeacherId, SchoolId, StandardId, SubjectId, SubjectName, Class, DivisionId, Details, HomeWorkDate,
    ImagePath, ImagePath2, ImagePath3, ImagePath4, ImagePath5)
VALUES (:TeacherId, :SchoolId, :StandardId, :SubjectId, :SubjectName, :Class, :DivisionId, :Details, :Date,
    :ImagePath, :ImagePath2, :ImagePath3, :ImagePath4, :ImagePath5);
SELECT 'Homework saved successfully' AS Reply;

-- @storeA_GetSubject
SELECT s.SubjectId, s.SubjectName FROM Subject s JOIN Standard st ON st.StandardId = s.StandardId
WHERE st.SchoolId = :SchoolId AND s.StandardId = :StandardId ORDER BY s.SubjectId;

-- @storeA_GetTimeTableForS
SELECT p.SrNo, p.SlotTime,
    COALESCE(MAX(CASE p.Day WHEN 'Monday' THEN s.SubjectName END), '') AS Monday,
    COALESCE(MAX(CASE p.Day WHEN 'Tuesday' THEN s.SubjectName END), '') AS Tuesday,
    COALESCE(MAX(CASE p.Day WHEN 'Wednesday' THEN s.SubjectName END), '') AS Wednesday,
    COALESCE(MAX(CASE p.Day WHEN 'Thursday' THEN s.SubjectName END), '') AS Thursday,
    COALESCE(MAX(CASE p.Day WHEN 'Friday' THEN s.SubjectName END), '') AS Friday,
    COALESCE(MAX(CASE p.Day WHEN 'Saturday' THEN s.SubjectName END), '') AS Saturday,
    COALESCE(MAX(CASE p.Day WHEN 'Sunday' THEN s.SubjectName END), '') AS Sunday
FROM Period p JOIN Subject s ON s.SubjectId = p.SubjectId
WHERE p.DivisionId = (SELECT DivisionId FROM Student WHERE StudentId = :StudentId)
GROUP BY p.SrNo, p.SlotTime ORDER BY p.SrNo;

-- @storeGetTimeTable
-- A teacher's periods across classes: "Mathematics 8-A"
WITH cell AS (SELECT p.SrNo, p.SlotTime, p.Day,
        s.SubjectName || ' ' || replace(st.StandardName, 'Standard-', '') || '-' || d.Class AS Text
    FROM Period p JOIN Subject s ON s.SubjectId = p.SubjectId JOIN Division d ON d.DivisionId = p.DivisionId
        JOIN Standard st ON st.StandardId = d.StandardId
    WHERE p.TeacherId = :TeacherId AND st.SchoolId = :SchoolId)
SELECT SrNo, SlotTime,
    COALESCE(MAX(CASE Day WHEN 'Monday' THEN Text END), '') AS Monday,
    COALESCE(MAX(CASE Day WHEN 'Tuesday' THEN Text END), '') AS Tuesday,
    COALESCE(MAX(CASE Day WHEN 'Wednesday' THEN Text END), '') AS Wednesday,
    COALESCE(MAX(CASE Day WHEN 'Thursday' THEN Text END), '') AS Thursday,
    COALESCE(MAX(CASE Day WHEN 'Friday' THEN Text END), '') AS Friday,
    COALESCE(MAX(CASE Day WHEN 'Saturday' THEN Text END), '') AS Saturday,
    COALESCE(MAX(CASE Day WHEN 'Sunday' THEN Text END), '') AS Sunday
FROM cell GROUP BY SrNo, SlotTime ORDER BY SrNo;

-- @storeA_GetTotalFee
SELECT f.FeeName, f.PaymentCycle, f.Total FROM Fee f JOIN Student s ON s.StandardId = f.StandardId
WHERE s.StudentId = :StudentId ORDER BY f.FeeId;

-- @storeA_GetStudentFee
SELECT f.Total AS Fee, COALESCE(SUM(p.Amount), 0) AS ReceivedFee, f.FeeName, f.Total - COALESCE(SUM(p.Amount), 0) AS Pending
FROM Fee f JOIN Student s ON s.StandardId = f.StandardId
    LEFT JOIN FeePayment p ON p.FeeId = f.FeeId AND p.StudentId = s.StudentId
WHERE s.StudentId = :StudentId GROUP BY f.FeeId ORDER BY f.FeeId;

-- @storeApp_GetEvents
SELECT e.DisplayText, e.EventDate, e.EventId, e.EventTime, e.ImagePath, e.PostDate,
    (SELECT COUNT(*) FROM EventImage i WHERE i.EventId = e.EventId) AS TotalImg, e.YouTubeLink
FROM Event e WHERE e.SchoolId = :SchoolId ORDER BY e.EventDate DESC;

-- @storeApp_GetEventGalleryImg
SELECT GalleryImage, ImageId FROM EventImage WHERE EventId = :EventId ORDER BY ImageId;

-- @storeA_GetMarkSheet
SELECT s.SubjectName, m.ExamDate, m.FistTestMark, m.SecodeTestMark, m.InternalTestMark, m.FinalTestMark,
    m.FistTestOutOfMarkes, m.SecodeTestOutOfMarkes, m.InternalTestOutOfMarkes, m.FinalTestOutOfMarkes,
    ROUND(100.0 * m.FistTestMark / m.FistTestOutOfMarkes, 2) AS FistTestPer,
    ROUND(100.0 * m.SecodeTestMark / m.SecodeTestOutOfMarkes, 2) AS SecodeTestPer,
    ROUND(100.0 * m.InternalTestMark / m.InternalTestOutOfMarkes, 2) AS InternalTestPer,
    ROUND(100.0 * m.FinalTestMark / m.FinalTestOutOfMarkes, 2) AS FinalTestPer
FROM MarkSheet m JOIN Subject s ON s.SubjectId = m.SubjectId WHERE m.StudentId = :StudentId ORDER BY m.SubjectId;

-- @storeA_9Results
SELECT ExamDate, Markes, CAST(TotalMarks AS INTEGER) AS OutOfMarkes,
    CASE WHEN TotalMarks > 0 THEN ROUND(100.0 * Markes / TotalMarks, 2) ELSE 0 END AS Percentage
FROM ExamScore WHERE StudentId = :StudentId AND SubjectId = :SubjectId ORDER BY ResultId;

-- @storeApp_GetResultList
SELECT s.StudentName, s.StudentId,
    COALESCE(ROUND(AVG(CASE WHEN e.TotalMarks > 0 THEN 100.0 * e.Markes / e.TotalMarks END), 2), 0) AS AveragePer,
    COUNT(e.ResultId) AS TotalExam, s.RollNo
FROM Student s LEFT JOIN ExamScore e ON e.StudentId = s.StudentId
WHERE s.StandardId = :StandardId GROUP BY s.StudentId ORDER BY s.DivisionId, CAST(s.RollNo AS INTEGER);

-- @storeApp_SaveResult
INSERT INTO ExamResult(StudentId, UID, StandardId, SubjectId, SubjectName, LanType, SubLanType, Chapter, ChapterName,
    CorrectMarks, InCorrectMarks, TotalMarks, CorrectQue, InCorrectQue, TotalQue, Duration, ExamDate)
VALUES (:StudentId, :UID, :StandardId, :SubjectId, :SubjectName, :LanType, :SubLanType, :Chapter, :ChapterName,
    :CorrectMarks, :InCorrectMarks, :TotalMarks, :CorrectQue, :InCorrectQue, :TotalQue, :Duration,
    date('now', 'localtime'));
SELECT 'Result saved successfully' AS Reply;

-- @storeA_GetDbPath
SELECT DBPath FROM Subject WHERE SubjectId = :SubjectId;

-- @storeA_GetVideoKey
-- SubjectId "0": every subject
SELECT SubjectId, PWKey FROM Subject WHERE :SubjectId = '0' OR SubjectId = :SubjectId ORDER BY SubjectId;

-- @storeA_GetAddOn
SELECT a.AID, a.Title, a.SubjectId, a.VideoLink, a.Attachment, a.CreatedDate FROM AddOn a
WHERE a.SubjectId = :SubjectId AND (:TeacherId IS NULL OR a.TeacherId = :TeacherId)
    AND (:StudentId IS NULL OR a.StandardId = (SELECT StandardId FROM Student WHERE StudentId = :StudentId))
ORDER BY a.AID DESC;

-- @storeA_SaveAddOn
-- AID "0" adds one, another AID edits that add-on
UPDATE AddOn SET Title = :Title, VideoLink = :VideoLink, CreatedDate = :CreatedDate, StandardId = :StandardId,
    SubjectId = :SubjectId, Attachment = :Attachment
WHERE AID = :AID AND TeacherId = :TeacherId;
INSERT INTO AddOn(TeacherId, SchoolId, StandardId, SubjectId, Title, VideoLink, Attachment, CreatedDate)
SELECT :TeacherId, :SchoolId, :StandardId, :SubjectId, :Title, :VideoLink, :Attachment, :CreatedDate WHERE :AID = '0';
SELECT CASE WHEN :AID = '0' OR EXISTS (SELECT 1 FROM AddOn WHERE AID = :AID AND TeacherId = :TeacherId)
    THEN 'Add-on saved successfully' ELSE 'Add-on not found' END AS Reply;

-- @storeA_DeleteAddOn
DELETE FROM AddOn WHERE AID = :Id;
SELECT CASE WHEN changes() > 0 THEN 'Add-on deleted successfully' ELSE 'Add-on not found' END AS Reply;

-- @storeA_GetSchoolNotification
-- Students get the school's and their standard's notices, teachers the school's and the staff's
SELECT Content FROM Notification
WHERE SchoolId = :SchoolId AND CASE WHEN :TeacherId IS NULL
    THEN Audience IN ('All', 'Students') AND (StandardId IS NULL OR StandardId = :StandardId)
    ELSE Audience IN ('All', 'Teachers') END
ORDER BY NotificationId DESC;
