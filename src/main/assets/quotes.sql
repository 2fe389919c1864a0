DROP TABLE IF EXISTS quotes;
CREATE TABLE quotes (_id INTEGER PRIMARY KEY, Type TEXT, English TEXT, Chapter TEXT, Verse TEXT);
INSERT INTO quotes (Type, English, Chapter, Verse) VALUES ('Patience', 'Seek help through patience and prayer; God is with those who are patient.', '2', '153');
INSERT INTO quotes (Type, English, Chapter, Verse) VALUES ('Patience', 'Surely with hardship comes ease.', '94', '6');
INSERT INTO quotes (Type, English, Chapter, Verse) VALUES ('Parents', 'Be good to your parents and speak to them with respect.', '17', '23');
INSERT INTO quotes (Type, English, Chapter, Verse) VALUES ('Forgiveness', 'Let them pardon and overlook. Do you not wish that God should forgive you?', '24', '22');
INSERT INTO quotes (Type, English, Chapter, Verse) VALUES ('Knowledge', 'Say: My Lord, increase me in knowledge.', '20', '114');
INSERT INTO quotes (Type, English, Chapter, Verse) VALUES ('God''s Mercy', 'My mercy encompasses all things.', '7', '156');
