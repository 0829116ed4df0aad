-- A small seed: actions, roles, users, folders, file repositories, assets, custom fields, settings.
INSERT INTO IdentifierRegistry VALUES ('orderIdRoot', 1000), ('actionCollectionIdRoot', 100), ('roleCollectionRoot', 1000),
  ('customFieldCollectionRoot', 1);

INSERT INTO Actions VALUES (1, 'ENGINE'), (2, 'ENGINE.ROLEDETAILS'), (3, 'ENGINE.ROLEDETAILS.ADMIN'), (4, 'ENGINE.ROLEDETAILS.BAADMIN'),
  (5, 'ENGINE.SELECTION'), (6, 'ENGINE.SELECTION.SAVE'), (7, 'ENGINE.ORDER'), (8, 'ENGINE.ORDER.ADVANCED'), (9, 'ENGINE.UPLOAD');
INSERT INTO Roles VALUES (1, 'ADMIN'), (2, 'USER'), (3, 'GUEST');
INSERT INTO ActionCollection VALUES (1, 3), (1, 4), (1, 6), (1, 7), (1, 8), (1, 9), (2, 6), (2, 7), (3, 7);
-- -4 holds the engine roles; 101-103 are the users' role collections.
INSERT INTO RoleCollection VALUES (-4, 'ADMIN'), (-4, 'GUEST'), (-4, 'USER'), (101, 'ADMIN'), (102, 'USER'), (103, 'GUEST');

INSERT INTO Folder VALUES (1, NULL, 'Archive'), (2, 1, 'Photos'), (3, 1, 'Documents'), (4, 2, 'Confidential');
INSERT INTO SearchFolders VALUES (1, '1'), (2, '2');
INSERT INTO RoleAccess VALUES (1, 1), (2, 1), (3, 2);
INSERT INTO RestrictedFolders VALUES (2, 4), (3, 4);

INSERT INTO [User] (login, passwd, name, company, email, roleId) VALUES
  ('admin', 'admin1', 'Anna Admin', 'C2', 'anna@example.com', '101'),
  ('bob', 'bob1', 'Bob Berg', 'Acme', 'bob@example.com', '102'),
  ('carl', 'carl1', 'Carl Carlsson', 'Acme', 'carl@example.com', '102'),
  ('dora', 'dora1', 'Dora Dahl', 'Beta', 'dora@vendor-one.example', '102'),
  ('eve', 'eve1', 'Eve Ek', 'Beta', 'eve@example.com', '102'),
  ('guest', 'guest1', 'Guest', '', 'guest@example.com', '103');

-- Paths are relative to the working directory (the project root in the README's commands).
INSERT INTO FileRepository VALUES (5, 'var/repository/preview/', '/repository/preview/'),
  (13, 'var/repository/original/', '/repository/original/'),
  (20, 'var/orders/web/', '/orders/web/'), (21, 'var/orders/post/', '/orders/post/');
INSERT INTO Family VALUES (1, 'PICTURE'), (2, 'DOCUMENT');
INSERT INTO Asset VALUES (1, 1, 'PC', 'Sunset.jpg', 'sunset.jpg'), (2, 1, 'MAC', 'Harbour.png', 'harbour.png'),
  (3, 2, 'PC', 'Report.pdf', 'report.pdf');
INSERT INTO AssetFolder VALUES (1, 2), (2, 2), (3, 3);

INSERT INTO CustomField VALUES (1, 'Resolution', 'Number', FALSE), (2, 'FileName', 'Text', FALSE), (3, 'Project', 'Text', TRUE),
  (4, 'DeliveryDate', 'Date', TRUE), (5, 'Caption', 'Text', FALSE);
INSERT INTO CustomFieldValue VALUES ('ASSET', 1, 1, 0, '300'), ('ASSET', 1, 2, 1, 'sunset.jpg'), ('ASSET', 2, 1, 0, '72'),
  ('ASSET', 2, 2, 1, 'harbour.png'), ('ASSET', 3, 2, 0, 'report.pdf');

INSERT INTO Properties VALUES
  ('Settings.OrderWebDirectory', '20'), ('Settings.OrderPostDirectory', '21'), ('Settings.OrderTimeOut', '30'),
  ('Settings.FromEMail', 'orders@airport.example'), ('Settings.SMTPHost', 'localhost'), ('Settings.SMTPPort', '3025'),
  ('QueueSettings.messaging.UploadQueue.name', 'UploadQueue'), ('QueueSettings.messaging.OrderQueue.name', 'OrderQueue'),
  ('QueueSettings.messaging.ChecksumQueue.name', 'ChecksumQueue'),
  ('QueueSettings.messaging.UploadQueue.String.brokerURL', 'tcp://localhost:61616'),
  ('QueueSettings.messaging.OrderQueue.String.brokerURL', 'tcp://localhost:61616'),
  ('QueueSettings.messaging.ChecksumQueue.String.brokerURL', 'tcp://localhost:61616'),
  ('CustomOrder.RESOLUTION.PRINT', '300'), ('CustomOrder.RESOLUTION.WEB', '72'), ('CustomOrder.RESOLUTION.ORIGINAL', '72'),
  ('CustomOrder.baseUnit', '1'), ('CustomOrder.pixelsUnit', '0'),
  ('CustomOrder.convert.1.0', '1'), ('CustomOrder.convert.1.1', '1'), ('CustomOrder.convert.1.2', '0.03937007874'),
  ('CustomOrder.convert.1.3', '0.1'), ('CustomOrder.unitLabel.', 'unit '), ('CustomOrder.assetFileType', 'IMAGE,.PSD'),
  ('Order.orderFileName', 'order'), ('Order.subject', 'Your order'), ('Order.maxSizeAttachment', '5'),
  ('Order.prefixOrderZipFileName', 'order'), ('Order.CustomEmailDownloadTemplateMail', 'templates/customEmailDownload.vm'),
  ('Order.NotificationTemplateMail', 'templates/orderNotification.vm'), ('Order.notificationSubject', 'Your order is ready'),
  ('WebInclude.emailZipLinkHandler', 'http://localhost:8080/airport/zip'), ('WebInclude.orderZipName', 'order'),
  ('UserAdmin.filterBynameOperator', 'CONTAIN'), ('UserAdmin.filterByloginOperator', 'EQUALS'),
  ('UserAdmin.filterBycompanyOperator', 'START_WITH'), ('UserAdmin.filterByemailOperator', 'END_WITH'),
  ('UserFamilySupport.childRoles', 'USER, GUEST'),
  ('HomePage.HeaderValue', 'Welcome to the archive'), ('HomePage.InfoTextValue', 'blank'), ('HomePage.AssetIDValue', '1');
