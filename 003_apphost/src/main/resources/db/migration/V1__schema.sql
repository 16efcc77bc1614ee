-- Tabelas lidas e gravadas pelos DAOs de com.obroro.apphost.database

CREATE TABLE property (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE,
    value TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE room (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    number VARCHAR(20) NOT NULL UNIQUE,
    housekeeper_status VARCHAR(50),
    note VARCHAR(1024),
    floor VARCHAR(50),
    operation VARCHAR(50),
    double_bed VARCHAR(20),
    single_bed VARCHAR(20),
    additional_bed VARCHAR(20)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE extension (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    number VARCHAR(20),
    element_id INT,
    password VARCHAR(255),
    email VARCHAR(255),
    display_name VARCHAR(255),
    request_voicemail_password BOOLEAN,
    room_fk BIGINT NULL,
    INDEX idx_extension_number (number),
    CONSTRAINT fk_extension_room FOREIGN KEY (room_fk) REFERENCES room (id) ON DELETE SET NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE lodging (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    room_fk BIGINT NOT NULL,
    guest_name VARCHAR(255),
    guest_last_name VARCHAR(255),
    checkin_date DATETIME(3) NOT NULL,
    checkout_date DATETIME(3) NOT NULL,
    shared BOOLEAN,
    email VARCHAR(255),
    language INT,
    adults_number INT,
    children_number INT,
    gender VARCHAR(20),
    reservation_number VARCHAR(50),
    CONSTRAINT fk_lodging_room FOREIGN KEY (room_fk) REFERENCES room (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE alarm_clock (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    datetime DATETIME(3) NOT NULL,
    status INT,
    room_fk BIGINT,
    attempts INT,
    CONSTRAINT fk_alarm_clock_room FOREIGN KEY (room_fk) REFERENCES room (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE asterisk_status (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    file_name VARCHAR(255) NULL,
    status_code INT,
    status_description VARCHAR(255),
    language INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE cdr (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    linked_id VARCHAR(64),
    _date DATETIME(3),
    _source VARCHAR(80),
    destination VARCHAR(80),
    _type INT,
    _status VARCHAR(40),
    duration INT,
    trunk VARCHAR(80),
    account_code VARCHAR(80),
    info VARCHAR(1024),
    recording_file VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE integration_event (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    date_event DATETIME(3),
    type_event VARCHAR(40),
    message TEXT,
    level_event VARCHAR(10),
    room VARCHAR(50) NULL,
    sent_message BOOLEAN NULL,
    INDEX idx_integration_event_date (date_event)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE web_socket_message (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    timestamp BIGINT,
    session_id VARCHAR(64),
    message LONGTEXT,
    name VARCHAR(32)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE country (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    abbreviation VARCHAR(3) NOT NULL,
    code VARCHAR(5) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE country_group (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(100) NOT NULL,
    cost DECIMAL(10,2) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE country_group_member (
    group_id BIGINT NOT NULL,
    country_id BIGINT NOT NULL,
    PRIMARY KEY (group_id, country_id),
    CONSTRAINT fk_cgm_group FOREIGN KEY (group_id) REFERENCES country_group (id) ON DELETE CASCADE,
    CONSTRAINT fk_cgm_country FOREIGN KEY (country_id) REFERENCES country (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
