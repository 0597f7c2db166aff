-- Stands in for the school's web service: the content database served as /Data/Concept.zip (an SQLite file that
-- the app copies to Concept.db). Tables and columns as DBClass creates them and MyDatabaseHelper reads them;
-- the app adds the Watch columns itself. Subject ids and standards match seed.sql.

CREATE TABLE Subject(_ID INTEGER PRIMARY KEY AUTOINCREMENT, SubjectId VARCHAR(300), SubjectName VARCHAR(300),
    RateId VARCHAR(100), RateName VARCHAR(300), Rate VARCHAR(100), ImagePath VARCHAR(300), StandardId VARCHAR(100),
    IsLocked VARCHAR(100), Detail VARCHAR(300), ExpiryDate VARCHAR(300), BuyDate VARCHAR(300), AddDate VARCHAR(300),
    LanType VARCHAR(100), PWKey VARCHAR(100));
CREATE TABLE Chapter(_ID INTEGER PRIMARY KEY AUTOINCREMENT, ChapterId VARCHAR(100), ChapterName VARCHAR(300),
    ImagePath VARCHAR(300), TopicCount VARCHAR(100), SubjectId VARCHAR(100), LanType VARCHAR(100),
    ChapterCode VARCHAR(100));
CREATE TABLE Topic(_ID INTEGER PRIMARY KEY AUTOINCREMENT, TopicId VARCHAR(100), TopicName VARCHAR(300),
    TopicDetail VARCHAR(300), VideoPath VARCHAR(300), IsDemo VARCHAR(50), Duration VARCHAR(100), VSize VARCHAR(100),
    SubjectName VARCHAR(300), StandardName VARCHAR(300), ThumbPath VARCHAR(300), TName VARCHAR(300),
    IsLocked VARCHAR(50), ChapterId VARCHAR(100), LanType VARCHAR(100));
CREATE TABLE Demo(_ID INTEGER PRIMARY KEY AUTOINCREMENT, TopicId VARCHAR(100), TopicName VARCHAR(300),
    TopicDetail VARCHAR(300), VideoPath VARCHAR(300), IsDemo VARCHAR(50), Duration VARCHAR(100), VSize VARCHAR(100),
    SubjectName VARCHAR(300), StandardName VARCHAR(300), ThumbPath VARCHAR(300), TName VARCHAR(300),
    IsLocked VARCHAR(50), ChapterName VARCHAR(300), SubjectId VARCHAR(100), LanType VARCHAR(100));
CREATE TABLE Subscribed(_ID INTEGER PRIMARY KEY AUTOINCREMENT, OrderId VARCHAR(100), BuyDate VARCHAR(300),
    VideoExpDate VARCHAR(300), Type VARCHAR(100), Rate VARCHAR(300), CoupanCode VARCHAR(300),
    SubjectName VARCHAR(300), IsEnglish VARCHAR(50));
CREATE TABLE Notification(_ID INTEGER PRIMARY KEY AUTOINCREMENT, Notification VARCHAR(300), DateTime VARCHAR(100));

INSERT INTO Subject(SubjectId, SubjectName, RateId, RateName, Rate, ImagePath, StandardId, IsLocked, Detail,
        ExpiryDate, BuyDate, AddDate, LanType, PWKey) VALUES
    ('101', 'Mathematics', '1', 'Yearly', '0', '/Images/Subjects/101.png', '1', 'false', 'Numbers, fractions and algebra', '', '', '', 'E', 'M8K101'),
    ('102', 'Science', '1', 'Yearly', '0', '/Images/Subjects/102.png', '1', 'false', 'Cells, force and pressure', '', '', '', 'E', 'S8K102'),
    ('103', 'English', '1', 'Yearly', '0', '/Images/Subjects/103.png', '1', 'false', 'Grammar and poems', '', '', '', 'E', 'E8K103'),
    ('201', 'Mathematics', '1', 'Yearly', '0', '/Images/Subjects/201.png', '2', 'false', 'Polynomials and geometry', '', '', '', 'E', 'M9K201'),
    ('202', 'Science', '1', 'Yearly', '0', '/Images/Subjects/202.png', '2', 'false', 'Atoms and motion', '', '', '', 'E', 'S9K202');

INSERT INTO Chapter(ChapterId, ChapterName, ImagePath, TopicCount, SubjectId, LanType, ChapterCode) VALUES
    ('1011', 'Integers', '/Images/Chapters/1011.png', '2', '101', 'E', 'M8C1'),
    ('1012', 'Fractions', '/Images/Chapters/1012.png', '2', '101', 'E', 'M8C2'),
    ('1013', 'Algebra', '/Images/Chapters/1013.png', '2', '101', 'E', 'M8C3'),
    ('1021', 'The Cell', '/Images/Chapters/1021.png', '2', '102', 'E', 'S8C1'),
    ('1022', 'Force and Pressure', '/Images/Chapters/1022.png', '2', '102', 'E', 'S8C2'),
    ('1031', 'Grammar', '/Images/Chapters/1031.png', '2', '103', 'E', 'E8C1'),
    ('1032', 'Poems', '/Images/Chapters/1032.png', '2', '103', 'E', 'E8C2'),
    ('2011', 'Polynomials', '/Images/Chapters/2011.png', '2', '201', 'E', 'M9C1'),
    ('2012', 'Geometry', '/Images/Chapters/2012.png', '2', '201', 'E', 'M9C2'),
    ('2021', 'Atoms and Molecules', '/Images/Chapters/2021.png', '2', '202', 'E', 'S9C1'),
    ('2022', 'Motion', '/Images/Chapters/2022.png', '2', '202', 'E', 'S9C2');

-- Two topics a chapter; the first topic of each subject's first chapter is a free demo. TName (the subject's
-- video key) is left empty: the app stores it from storeA_GetVideoKey
INSERT INTO Topic(TopicId, TopicName, TopicDetail, VideoPath, IsDemo, Duration, VSize, SubjectName, StandardName,
        ThumbPath, TName, IsLocked, ChapterId, LanType)
SELECT c.ChapterId || n, c.ChapterName || ' - Part ' || n, 'Lesson ' || n || ' of ' || c.ChapterName,
    '/Videos/' || c.ChapterId || n || '.mp4', CASE WHEN n = 1 AND c.ChapterId LIKE '%1' THEN 'true' ELSE 'false' END,
    '05:00', '0.01', s.SubjectName, CASE s.StandardId WHEN '1' THEN 'Standard-8' ELSE 'Standard-9' END,
    '/Images/Thumbs/' || c.ChapterId || n || '.png', '', 'false', c.ChapterId, 'E'
FROM Chapter c JOIN Subject s ON s.SubjectId = c.SubjectId, (SELECT 1 AS n UNION ALL SELECT 2)
ORDER BY c.ChapterId, n;

INSERT INTO Demo(TopicId, TopicName, TopicDetail, VideoPath, IsDemo, Duration, VSize, SubjectName, StandardName,
        ThumbPath, TName, IsLocked, ChapterName, SubjectId, LanType)
SELECT t.TopicId, t.TopicName, t.TopicDetail, t.VideoPath, t.IsDemo, t.Duration, t.VSize, t.SubjectName,
    t.StandardName, t.ThumbPath, t.TName, t.IsLocked, c.ChapterName, c.SubjectId, t.LanType
FROM Topic t JOIN Chapter c ON c.ChapterId = t.ChapterId WHERE t.IsDemo = 'true';
