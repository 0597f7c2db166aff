-- Stands in for the school's web service: the exam databases served at each subject's DBPath (seed.sql), one
-- SQLite file per subject holding only that subject's rows. Tables as MyDatabaseHelper_External and Exam_Test read
-- them. Question and answers are written here as text; the service draws each as a PNG and stores it base64.
-- AnsA is the right answer (Exam_Test shuffles the options); empty options are not shown.

CREATE TABLE SubjectMaster(SubjectId TEXT, SubjectName TEXT, PWKey TEXT, StandardId TEXT);
CREATE TABLE ChapterMaster(ChapterId TEXT, ChapterName TEXT, ChapterCode TEXT, SubjectId TEXT);
CREATE TABLE ImportQuestionMaster(QuestionId TEXT, SubjectId TEXT, StandardId TEXT, ExamName TEXT, ChapterId TEXT,
    QueNo INTEGER, Question TEXT, Ans TEXT, AnsA TEXT, AnsB TEXT, AnsC TEXT, AnsD TEXT, AnsE TEXT DEFAULT '',
    AnsF TEXT DEFAULT '', AnsH TEXT DEFAULT '', AnsRight TEXT DEFAULT '', AnsSelected TEXT DEFAULT '', PostDate TEXT);

INSERT INTO SubjectMaster VALUES
    ('101', 'Mathematics', 'M8K101', '1'), ('102', 'Science', 'S8K102', '1'), ('201', 'Mathematics', 'M9K201', '2');

INSERT INTO ChapterMaster VALUES
    ('1011', 'Integers', 'M8C1', '101'), ('1012', 'Fractions', 'M8C2', '101'), ('1013', 'Algebra', 'M8C3', '101'),
    ('1021', 'The Cell', 'S8C1', '102'), ('1022', 'Force and Pressure', 'S8C2', '102'),
    ('2011', 'Polynomials', 'M9C1', '201'), ('2012', 'Geometry', 'M9C2', '201');

INSERT INTO ImportQuestionMaster(QuestionId, SubjectId, StandardId, ExamName, ChapterId, QueNo, Question, Ans,
        AnsA, AnsB, AnsC, AnsD, PostDate) VALUES
    ('1', '101', '1', 'Practice', '1011', 1, '(-7) + 3 = ?', '-4', '-4', '4', '-10', '10', '2024-06-01'),
    ('2', '101', '1', 'Practice', '1011', 2, '(-6) x (-2) = ?', '12', '12', '-12', '-8', '8', '2024-06-01'),
    ('3', '101', '1', 'Practice', '1012', 3, '1/2 + 1/4 = ?', '3/4', '3/4', '2/6', '1/8', '2/4', '2024-06-01'),
    ('4', '101', '1', 'Practice', '1012', 4, '2/3 of 12 = ?', '8', '8', '6', '4', '9', '2024-06-01'),
    ('5', '101', '1', 'Practice', '1013', 5, 'If x + 5 = 9, x = ?', '4', '4', '14', '5', '-4', '2024-06-01'),
    ('6', '101', '1', 'Practice', '1013', 6, '3a - a = ?', '2a', '2a', '3', '2', '4a', '2024-06-01'),
    ('7', '102', '1', 'Practice', '1021', 1, 'The control centre of a cell is the', 'Nucleus', 'Nucleus',
     'Cell wall', 'Vacuole', 'Cytoplasm', '2024-06-01'),
    ('8', '102', '1', 'Practice', '1021', 2, 'Plant cells have a cell wall made of', 'Cellulose', 'Cellulose',
     'Protein', 'Fat', 'Starch', '2024-06-01'),
    ('9', '102', '1', 'Practice', '1022', 3, 'The SI unit of force is the', 'Newton', 'Newton', 'Joule', 'Watt',
     'Pascal', '2024-06-01'),
    ('10', '102', '1', 'Practice', '1022', 4, 'Pressure = force / ?', 'Area', 'Area', 'Mass', 'Volume', 'Time',
     '2024-06-01'),
    ('11', '201', '2', 'Practice', '2011', 1, 'Degree of x^3 + 2x + 1 is', '3', '3', '1', '2', '0', '2024-06-01'),
    ('12', '201', '2', 'Practice', '2011', 2, 'A zero of x - 5 is', '5', '5', '-5', '0', '1', '2024-06-01'),
    ('13', '201', '2', 'Practice', '2012', 3, 'Angles of a triangle add up to', '180 degrees', '180 degrees',
     '90 degrees', '360 degrees', '270 degrees', '2024-06-01'),
    ('14', '201', '2', 'Practice', '2012', 4, 'A right angle measures', '90 degrees', '90 degrees', '45 degrees',
     '180 degrees', '60 degrees', '2024-06-01');
